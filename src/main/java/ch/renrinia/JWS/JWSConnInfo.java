package ch.renrinia.JWS;

/**
 * Holder for the data needed to reach one WebStorage: user name, host, port, database (or the
 * path to an HTTP WebStorage) and whether SSL is used. The password is never kept here.
 */
public class JWSConnInfo {

    private final String uname;
    private final String host;
    private final int port;
    private final String db;
    private final boolean ssl;

    public JWSConnInfo(String uname, String host, int port, String db, boolean ssl) {
        this.uname = uname;
        this.host = host;
        this.port = port;
        this.db = db;
        this.ssl = ssl;
    }

    public String getUname() {
        return uname;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDb() {
        return db;
    }

    public boolean isSsl() {
        return ssl;
    }

    /**
     * Returns a copy holding the same values.
     */
    @Override
    public JWSConnInfo clone() {
        return new JWSConnInfo(uname, host, port, db, ssl);
    }
}
