package ch.renrinia.JWS;

/**
 * Prepares the JWS classes before the GUI is built: loads the PostgreSQL JDBC driver, so that
 * DriverManager serves jdbc:postgresql URLs.
 */
public class JWSInitializer {

    public JWSInitializer() {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException ex) {
            System.err.println("Unable to load the PostgreSQL JDBC driver: " + ex.getMessage());
        }
    }
}
