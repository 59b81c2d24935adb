package ch.renrinia.JWS;

import ch.renrinia.JWS.Exception.JWSException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The tests' PostgreSQL database: system properties jws.test.db.host, .port, .name, .user and
 * .password, or the environment's JWS_TEST_DB_HOST and so on; the defaults are those of .ci/run.
 */
public final class TestDatabase {

    public static final String HOST = setting("host", "localhost");
    public static final int PORT = Integer.parseInt(setting("port", "5432"));
    public static final String NAME = setting("name", "jwstest");
    public static final String USER = setting("user", "jwstest");
    public static final String PASSWORD = setting("password", "jwstest");

    private TestDatabase() {
    }

    private static String setting(String key, String fallback) {
        String value = System.getProperty("jws.test.db." + key);
        if (value == null) {
            value = System.getenv("JWS_TEST_DB_" + key.toUpperCase());
        }
        return value == null ? fallback : value;
    }

    /**
     * A storage of the test database for the test role, without SSL, not yet connected.
     */
    public static JWebStoragePG storage() {
        return new JWebStoragePG(new JWSConnInfo(USER, HOST, PORT, NAME, false));
    }

    /**
     * The same storage, connected.
     */
    public static JWebStoragePG connect() throws JWSException {
        JWebStoragePG storage = storage();
        storage.doConnect(PASSWORD.toCharArray());
        return storage;
    }

    /**
     * A plain JDBC connection, for looking at what the storage left in the tables.
     */
    public static Connection jdbc() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + NAME, USER, PASSWORD);
    }
}
