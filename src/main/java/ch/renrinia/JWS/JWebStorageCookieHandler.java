package ch.renrinia.JWS;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom cookiehandler class, keeping cookies per scheme, host and port.
 */
class JWebStorageCookieHandler extends CookieHandler {

    /**
     * Keyed by scheme, host and port together; each list holds the latest raw Set-Cookie value of
     * each cookie name, in arrival order.
     */
    HashMap<String, ArrayList<String>> cookies =
        new HashMap<String, ArrayList<String>>();

    public JWebStorageCookieHandler() {
        return;
    }

    @Override
    public Map<String, List<String>> get(
        URI uri,
        Map<String, List<String>> requestHeaders) throws IOException {
            
        String ident  = makeIdent(uri);
        
        Map<String, List<String>> map =
            new HashMap<String, List<String>>();
        ArrayList<String> cookie = cookies.get(ident);
        // With no stored cookies the map stays empty, so no Cookie header is added.
        if (cookie != null) {
            map.put("Cookie", cookie);
        }

        return Collections.unmodifiableMap(map);
    }

    @Override
    public void put(
        URI uri,
        Map<String, List<String>> responseHeaders) throws IOException {

        List<String> cookie = responseHeaders.get("Set-Cookie");
        if (cookie != null) {            
            String ident = makeIdent(uri);
            ArrayList<String> excookie = cookies.get(ident);
            if (excookie == null) {
                ArrayList<String> tmp = new ArrayList<String>();
                for(String header : cookie) {
                    tmp.add(header);
                }
                cookies.put(ident, tmp);
            } else {
                ArrayList<String> tmp = new ArrayList<String>();
                for(String header : cookie) {
                    // A new value replaces the stored one of the same cookie name.
                    String name = header.split("=", 2)[0] + "=";
                    excookie.removeIf(stored -> stored.startsWith(name));
                    tmp.add(header);
                }
                // New values are appended to the list already stored for this ident; the values
                // of other cookies stay.
                excookie.addAll(tmp);
            }
        }
    }

    private String makeIdent(URI uri) {
        return uri.getScheme()+uri.getHost()+uri.getPort();
    }
}
