/*
 * STAND-IN: a small working replacement for the HTTP WebStorage web application, which cannot be
 * had here. It serves the URLs that ch.renrinia.JWS.JWebStorageHTTP calls and hands the real work
 * on to the project's own JWebStoragePG against a PostgreSQL database made with
 * src/main/resources/jwebstorage.sql. It is not part of the program; the tests start it
 * in-process, and the README gives the command that starts it on its own.
 *
 * It speaks HTTP on a plain ServerSocket, one request per connection: the JDK's HttpServer would
 * send its cookie as "Set-cookie", a header name that the client's cookie handler, which looks up
 * "Set-Cookie" exactly, does not see.
 */
package Stub;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.Exception.JWSExceptionOrigin;
import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWSDirectoryInfo;
import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWebStoragePG;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves http://localhost:PORT/PATH/xml_*.php and retrieve.php on loopback. Each login opens a
 * JWebStoragePG session, found again by the JWSSESSION cookie.
 */
public final class WebStorageStub {

    private static final String COOKIE = "JWSSESSION";
    /** Dates go out to the second, then a six-digit fraction of microseconds. */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DTD = "<!ELEMENT acknowledge ANY><!ELEMENT code (#PCDATA)>"
            + "<!ELEMENT error ANY><!ELEMENT message (#PCDATA)>"
            + "<!ELEMENT directorylisting ANY><!ELEMENT filelisting ANY><!ELEMENT filecomment ANY>"
            + "<!ELEMENT directory ANY><!ATTLIST directory id CDATA #REQUIRED>"
            + "<!ELEMENT file ANY><!ATTLIST file id CDATA #REQUIRED>"
            + "<!ELEMENT name (#PCDATA)><!ELEMENT type (#PCDATA)><!ELEMENT size (#PCDATA)>"
            + "<!ELEMENT oid (#PCDATA)><!ELEMENT created (#PCDATA)><!ELEMENT modified (#PCDATA)>"
            + "<!ELEMENT hascomment (#PCDATA)><!ELEMENT comment (#PCDATA)>";

    private final ServerSocket server;
    private final String prefix;
    private final String pgHost;
    private final int pgPort;
    private final String database;
    private final Map<String, JWebStoragePG> sessions = new HashMap<String, JWebStoragePG>();

    /**
     * Arguments, all optional: port (8080), path (jws), PostgreSQL host (localhost), its port
     * (5432) and database (jwebstorage).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : "jws";
        String host = args.length > 2 ? args[2] : "localhost";
        int pgport = args.length > 3 ? Integer.parseInt(args[3]) : 5432;
        String db = args.length > 4 ? args[4] : "jwebstorage";
        WebStorageStub stub = new WebStorageStub(port, path, host, pgport, db);
        System.out.println("WebStorage stand-in on http://localhost:" + stub.getPort() + "/" + path
                + "/, storing into PostgreSQL " + host + ":" + pgport + "/" + db);
    }

    /**
     * Starts serving at once; port 0 takes a free one.
     */
    public WebStorageStub(int port, String path, String pgHost, int pgPort, String database)
            throws IOException {
        this.pgHost = pgHost;
        this.pgPort = pgPort;
        this.database = database;
        this.prefix = "/" + path + "/";
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "WebStorageStub").start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                handle(new Exchange(socket));
            } catch (IOException | RuntimeException ex) {
                if (!server.isClosed()) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * One request read off a connection, and the answer written back on it.
     */
    private static final class Exchange {

        final String path;
        final String query;
        final Map<String, String> headers = new HashMap<String, String>();
        final byte[] body;
        private final OutputStream out;
        String cookie = null;

        Exchange(Socket socket) throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            String[] request = readLine(in).split(" ");
            int mark = request[1].indexOf('?');
            path = mark < 0 ? request[1] : request[1].substring(0, mark);
            query = mark < 0 ? null : request[1].substring(mark + 1);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            in.readFully(body);
        }

        private static String readLine(DataInputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0) {
                    throw new IOException("Connection closed inside the request");
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString(StandardCharsets.ISO_8859_1);
        }

        void send(int status, String contentType, byte[] content) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
            head.append("Content-Type: ").append(contentType).append("\r\n");
            head.append("Content-Length: ").append(content.length).append("\r\n");
            if (cookie != null) {
                head.append("Set-Cookie: ").append(cookie).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
        }
    }

    private void handle(Exchange exchange) throws IOException {
        if (!exchange.path.startsWith(prefix)) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        String page = exchange.path.substring(prefix.length());
        try {
            Map<String, String> args = new HashMap<String, String>();
            readForm(exchange.query, args);
            byte[] body = exchange.body;
            String contentType = exchange.headers.get("content-type");
            File upload = null;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                upload = readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), args);
            } else {
                readForm(new String(body, StandardCharsets.ISO_8859_1), args);
            }
            try {
                if (page.equals("xml_login.php")) {
                    login(exchange, args);
                } else if (page.equals("retrieve.php")) {
                    retrieve(exchange, session(exchange), number(args, "FID"));
                } else {
                    sendXml(exchange, answer(page, session(exchange), args, upload));
                }
            } finally {
                if (upload != null) {
                    upload.delete();
                    upload.getParentFile().delete();
                }
            }
        } catch (JWSException | RuntimeException ex) {
            String message = ex instanceof JWSException ? ex.toString().trim() : String.valueOf(ex.getMessage());
            sendXml(exchange, element("error", element("message", escape(message))));
        }
    }

    private void login(Exchange exchange, Map<String, String> args) throws JWSException, IOException {
        JWebStoragePG storage = new JWebStoragePG(new JWSConnInfo(text(args, "USERNAME"), pgHost, pgPort, database, false));
        storage.doConnect(text(args, "PASSWORD").toCharArray());
        String id = UUID.randomUUID().toString();
        sessions.put(id, storage);
        exchange.cookie = COOKIE + "=" + id;
        sendXml(exchange, element("acknowledge", ""));
    }

    /**
     * Where the Cookie header names the session cookie more than once, the first one counts, as
     * with common web servers.
     */
    private JWebStoragePG session(Exchange exchange) throws JWSException {
        String header = exchange.headers.get("cookie");
        if (header != null) {
            for (String cookie : header.split("[;,]")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    if (sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                    break;
                }
            }
        }
        throw new JWSException("Not logged in", JWSExceptionOrigin.LOGIC);
    }

    private String answer(String page, JWebStoragePG storage, Map<String, String> args, File upload)
            throws JWSException {
        switch (page) {
            case "xml_logout.php":
                storage.doDisconnect();
                sessions.values().remove(storage);
                return element("acknowledge", "");
            case "xml_getroot.php":
                return acknowledge(storage.getRootID());
            case "xml_makedirectory.php":
                return acknowledge(storage.makeDirectory(number(args, "DID"), text(args, "NAME")));
            case "xml_renamedirectory.php":
                storage.renameDirectory(number(args, "DID"), text(args, "NEWNAME"));
                return element("acknowledge", "");
            case "xml_deletedirectory.php":
                storage.deleteDirectory(number(args, "DID"));
                return element("acknowledge", "");
            case "xml_directoryinfo.php":
                JWSDirectoryInfo info = storage.getDirectoryInformation(number(args, "DID"));
                if (info == null) {
                    throw new JWSException("No directory with id " + args.get("DID"), JWSExceptionOrigin.LOGIC);
                }
                return directory(info);
            case "xml_listdirectories.php":
                StringBuilder dirs = new StringBuilder();
                for (JWSDirectoryInfo di : storage.listDirectories(number(args, "DID"))) {
                    dirs.append(directory(di));
                }
                return element("directorylisting", dirs.toString());
            case "xml_listfiles.php":
                StringBuilder files = new StringBuilder();
                for (JWSFileInfo fi : storage.listFiles(number(args, "DID"))) {
                    files.append(file(fi));
                }
                return element("filelisting", files.toString());
            case "xml_fileinfo.php":
                JWSFileInfo fileinfo = storage.getFileInformation(number(args, "FID"));
                if (fileinfo == null) {
                    throw new JWSException("No file with id " + args.get("FID"), JWSExceptionOrigin.LOGIC);
                }
                return file(fileinfo);
            case "xml_renamefile.php":
                storage.renameFile(number(args, "FILEID"), text(args, "NEWNAME"));
                return element("acknowledge", "");
            case "xml_deletefiles.php":
                storage.deleteFile(number(args, "FILEID"));
                return element("acknowledge", "");
            case "xml_getfilecomment.php":
                String comment = storage.getFileComment(number(args, "FID"));
                return element("filecomment", comment == null ? "" : element("comment", escape(comment)));
            case "xml_setfilecomment.php":
                storage.setFileComment(number(args, "FID"), text(args, "COMMENT"));
                return element("acknowledge", "");
            case "xml_upload.php":
                if (upload == null) {
                    throw new JWSException("No UPLOADFILE sent", JWSExceptionOrigin.LOGIC);
                }
                return acknowledge(storage.uploadFile(number(args, "DID"), upload));
            default:
                throw new JWSException("Unknown page " + page, JWSExceptionOrigin.LOGIC);
        }
    }

    private void retrieve(Exchange exchange, JWebStoragePG storage, int id) throws JWSException, IOException {
        File tmp = File.createTempFile("jws-retrieve", null);
        try {
            storage.downloadFile(id, tmp);
            exchange.send(200, "application/octet-stream", Files.readAllBytes(tmp.toPath()));
        } catch (JWSException ex) {
            exchange.send(404, "text/plain", new byte[0]);
        } finally {
            tmp.delete();
        }
    }

    private static void sendXml(Exchange exchange, String root) throws IOException {
        String name = root.substring(1, root.indexOf('>')).split(" ")[0];
        byte[] doc = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE " + name + " [" + DTD + "]>\n" + root)
                .getBytes(StandardCharsets.UTF_8);
        exchange.send(200, "text/xml; charset=UTF-8", doc);
    }

    private static String acknowledge(int code) {
        return element("acknowledge", element("code", Integer.toString(code)));
    }

    private static String directory(JWSDirectoryInfo di) {
        return "<directory id=\"" + di.getId() + "\">" + element("name", escape(di.getName()))
                + element("created", date(di.getCreated())) + element("modified", date(di.getModified()))
                + "</directory>";
    }

    private static String file(JWSFileInfo fi) {
        return "<file id=\"" + fi.getId() + "\">" + element("name", escape(fi.getName()))
                + element("type", escape(fi.getType())) + element("size", Integer.toString(fi.getSize()))
                + element("oid", Integer.toString(fi.getOID())) + element("created", date(fi.getCreated()))
                + element("modified", date(fi.getModified()))
                + element("hascomment", Boolean.toString(fi.getHasComment())) + "</file>";
    }

    /**
     * JWebStoragePG reads its dates as Timestamps, which hold PostgreSQL's microseconds.
     */
    private static String date(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date) + String.format(".%06d", ((Timestamp) date).getNanos() / 1000);
    }

    private static String element(String name, String content) {
        return "<" + name + ">" + content + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(Map<String, String> args, String name) throws JWSException {
        String value = args.get(name);
        if (value == null) {
            throw new JWSException("Parameter " + name + " missing", JWSExceptionOrigin.LOGIC);
        }
        return value;
    }

    private static int number(Map<String, String> args, String name) throws JWSException {
        try {
            return Integer.parseInt(text(args, name).trim());
        } catch (NumberFormatException ex) {
            throw new JWSException("Parameter " + name + " is not a number", JWSExceptionOrigin.LOGIC);
        }
    }

    private static void readForm(String form, Map<String, String> args) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            args.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    /**
     * Puts the plain fields into args and writes the UPLOADFILE part, if any, to a new temporary
     * folder under its URL-decoded file name, which is the name the file is stored under.
     */
    private static File readMultipart(byte[] body, String boundary, Map<String, String> args) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("\r?\n?--" + Pattern.quote(boundary));
        File upload = null;
        for (String part : parts) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null && "UPLOADFILE".equals(name)) {
                File folder = Files.createTempDirectory("jws-upload").toFile();
                upload = new File(folder, URLDecoder.decode(filename, StandardCharsets.UTF_8));
                Files.write(upload.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                args.put(name, content);
            }
        }
        return upload;
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
