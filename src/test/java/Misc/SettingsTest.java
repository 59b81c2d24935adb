/*
 * Tests how Settings numbers the connections it stores as keys of one preferences node. A freed
 * number is reused, a connection already stored is not stored twice, and numbers are compared as
 * values rather than as text. Each test starts from an empty node. Stored values are compared with
 * the connections' toString.
 */
package Misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWebStorageHTTP;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;

import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

/**
 * The numbering of stored connections, under the preferences the build points into target/.
 */
public class SettingsTest {

    private static final String NODE = "/ch/renrinia/JWebStorage";

    @Before
    public void clearPreferences() throws Exception {
        // Removing the whole node leaves no stored connections; the next node() call recreates it
        // empty.
        Preferences.userRoot().node(NODE).removeNode();
    }

    private static JWebStorageInterface pg(String host) {
        return new JWebStoragePG(new JWSConnInfo("user", host, 5432, "db", false));
    }

    @Test
    public void reusesAFreedNumberStoresNothingTwiceAndReadsTheTypesBack() throws Exception {
        Settings settings = new Settings();
        JWebStorageInterface http = new JWebStorageHTTP(new JWSConnInfo("user", "web", 8080, "jws", false));
        settings.storeJWebStorage(pg("first"));
        settings.storeJWebStorage(http);
        settings.storeJWebStorage(pg("third"));
        // Trace: first gets key 1, http 2 and third 3. Removing http frees 2, and the repeated
        // first stores nothing. The fourth connection then takes 2, which leaves three keys.
        settings.removeJWebStorage(http);
        settings.storeJWebStorage(pg("first"));
        settings.storeJWebStorage(pg("fourth"));

        Preferences node = Preferences.userRoot().node(NODE);
        assertEquals(3, node.keys().length);
        assertEquals(pg("fourth").toString(), node.get("2", null));

        // Storing http again adds a fourth entry. Reading back must rebuild exactly one HTTP
        // connection, with its host and port, and the rest as PostgreSQL connections.
        settings.storeJWebStorage(http);
        JWebStorageInterface[] stored = settings.getAllStoredConnections();
        assertEquals(4, stored.length);
        int httpCount = 0;
        for (JWebStorageInterface connection : stored) {
            if (connection instanceof JWebStorageHTTP) {
                httpCount++;
                assertEquals("web", connection.getConnInfo().getHost());
                assertEquals(8080, connection.getConnInfo().getPort());
            } else {
                assertTrue(connection instanceof JWebStoragePG);
            }
        }
        assertEquals(1, httpCount);
    }

    @Test
    public void ordersNumbersByValueSoTenFollowsNine() throws Exception {
        Settings settings = new Settings();
        for (int i = 1; i <= 11; i++) {
            settings.storeJWebStorage(pg("host" + i));
        }
        // host10 holds key 10, so removing it frees that number, and the next store must take 10
        // again rather than a new number after 11.
        settings.removeJWebStorage(pg("host10"));
        settings.storeJWebStorage(pg("again"));
        assertEquals(pg("again").toString(), Preferences.userRoot().node(NODE).get("10", null));
    }
}
