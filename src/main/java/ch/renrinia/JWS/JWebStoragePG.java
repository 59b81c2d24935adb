/*
 * Stores directories and files in a PostgreSQL database through JDBC. File contents are kept as
 * large objects, and the tree is kept as rows of a directory table, a file table and a dircontent
 * link table, whose directory flag tells directory links ('t') from file links ('f'). An instance
 * holds one Connection, opened by doConnect; until then, and after doDisconnect, the data
 * operations return at once with -1, null or nothing. Multi-step changes turn auto-commit off,
 * commit or roll back, and switch auto-commit back on in their finally blocks. deleteDirectory
 * walks the tree through private helpers that collect child ids and large object OIDs before
 * removing rows.
 */
package ch.renrinia.JWS;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.Exception.JWSExceptionOrigin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

public class JWebStoragePG implements JWebStorageInterface {

    /**
     * Connection parameters, read when connecting and by toString; getConnInfo hands out only the
     * result of clone() on them.
     */
    private JWSConnInfo conninfo;
    /**
     * Open JDBC connection, meaningful only while is_connected is true; every operation shares it
     * and toggles its auto-commit mode.
     */
    private Connection connection;
    /**
     * Cached id of the directory named <root>, -1 until getRootID finds it; only values above zero
     * count as cached.
     */
    private int root_id;
    /**
     * Set after a successful connect and cleared after a successful close; each public data method
     * checks it before touching the connection.
     */
    private boolean is_connected;
    /**
     * Chunk size of 4096 bytes for reading the local file during upload.
     */
    private final int FILEREAD_BUFFSIZE = 4 * 1024;
    /**
     * Chunk size of 16384 bytes for reading a large object during download.
     */
    private final int LOREAD_BUFFSIZE = 16 * 1024;

    /**
     * Only stores the parameters; no connection exists until doConnect succeeds, so every data
     * call before that returns its disconnected value.
     */
    public JWebStoragePG(JWSConnInfo conninfo) {
        root_id = -1;
        is_connected = false;

        this.conninfo = conninfo;
    }

    @Override
    public void doConnect(char[] passwd) throws JWSException {
        if (is_connected) {
            return;
        }

        try {
            String url = "jdbc:postgresql://" + conninfo.getHost() + ":" + conninfo.getPort() + "/" + conninfo.getDb();
            Properties props = this.makeConnProps(conninfo);
            // The password is copied into the properties as a String first, then the array is
            // overwritten with '0' characters before the connect is tried. The caller's array
            // therefore no longer holds the password afterwards, even when the connect fails.
            props.setProperty("password", new String(passwd));
            for (int i = 0; i < passwd.length; i++) {
                passwd[i] = '0';
            }
            this.connection = DriverManager.getConnection(url, props);
            // Auto-commit is the resting state that every multi-step method restores in its
            // finally block.
            this.connection.setAutoCommit(true);
            // Set only after getConnection returns, so a failed attempt leaves the object
            // disconnected and doConnect can be called again.
            is_connected = true;
        } catch (SQLException ex) {
            throw new JWSException("Error connecting database", ex, JWSExceptionOrigin.SERVER);
        }
    }

    /**
     * Closes the connection if one is open; when close throws, is_connected stays true and the
     * SQLException is wrapped with origin SERVER.
     */
    @Override
    public void doDisconnect() throws JWSException {
        if (!is_connected) {
            return;
        }

        try {
            this.connection.close();
            is_connected = false;
        } catch (SQLException ex) {
            throw new JWSException("Error disconnecting database", ex, JWSExceptionOrigin.SERVER);
        }
    }

    @Override
    public boolean isConnected() {
        return this.is_connected;
    }

    /**
     * Returns -1 when disconnected, and otherwise the cached id or the id found by name lookup. A
     * missing <root> row raises a LOGIC error from inside the try, which the SQLException handler
     * does not catch, so it reaches the caller as is.
     */
    @Override
    public int getRootID() throws JWSException {
        if (!is_connected) {
            return -1;
        }

        // Cache hit: after the first successful lookup, no further query is made on this object,
        // since doDisconnect does not reset root_id; a root id of 0 would be looked up again on
        // every call.
        if (this.root_id > 0) {
            return this.root_id;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT directory_id FROM directory WHERE name=?";
            ps = connection.prepareStatement(sql);
            // The literal name <root> marks the root row, the same name makeDirectory refuses to
            // create.
            ps.setString(1, "<root>");
            rs = ps.executeQuery();
            // If several rows carried this name, only the first row returned would be used.
            if (rs.next()) {
                this.root_id = rs.getInt("directory_id");
            } else {
                throw new JWSException("Root not found", JWSExceptionOrigin.LOGIC);
            }
            return this.root_id;
        } catch (SQLException ex) {
            throw new JWSException("Error getting root id", ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Creates a directory row and links it under parent id in one transaction, returning the new
     * id, or -1 when disconnected. The name is trimmed first, so ' docs ' is stored as 'docs', and
     * null, blank or <root> names are refused before any SQL runs.
     */
    @Override
    public int makeDirectory(int id, String name) throws JWSException {
        if (!is_connected) {
            return -1;
        }

        // check input data
        if (name == null) {
            throw new JWSException("You have to provide a name when creating a directory", JWSExceptionOrigin.LOGIC);
        }

        name = name.trim();
        if (name.isEmpty()) {
            throw new JWSException("You must not provide an empty name when creating a directory", JWSExceptionOrigin.LOGIC);
        }

        if (name.equals("<root>")) {
            throw new JWSException("You may not create a directory named '<root>'", JWSExceptionOrigin.LOGIC);
        }

        PreparedStatement ps = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            // Auto-commit goes off so the directory row and its link are committed together or not
            // at all.
            this.connection.setAutoCommit(false);

            String sql = "INSERT INTO directory (name) VALUES(?)";
            ps = this.connection.prepareStatement(sql);
            ps.setString(1, name);
            int rows = ps.executeUpdate();
            if (rows != 1) {
                this.connection.rollback();
                throw new JWSException("Unable to insert new directory " + name, JWSExceptionOrigin.SERVER);
            }
            // Closed here because ps is reused for the link insert; the finally block closes
            // whatever statement ps refers to last.
            ps.close();

            // currval yields the last value this session drew from the sequence, which is the new
            // directory's id when the insert above took its key from that sequence. Being per
            // session, it is not changed by inserts from other connections.
            sql = "SELECT currval('directory_directory_id_seq')";
            st = this.connection.createStatement();
            rs = st.executeQuery(sql);
            int newid = -1;
            if (rs.next()) {
                newid = rs.getInt("currval");
            } else {
                throw new JWSException("Unable to obtain directory id for newly created directory", JWSExceptionOrigin.SERVER);
            }
            rs.close();
            st.close();

            // Links the new directory into parent id; the literal 't' flags the content as a
            // directory.
            sql = "INSERT INTO dircontent (directory_id, content_id, directory) VALUES (?,?,'t')";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            ps.setInt(2, newid);
            rows = ps.executeUpdate();
            if (rows != 1) {
                this.connection.rollback();
                throw new JWSException("Unable to insert link for directory " + name, JWSExceptionOrigin.SERVER);
            }

            // The commit makes the directory and its link visible together; the finally block then
            // restores auto-commit.
            this.connection.commit();
            return newid;
        } catch (SQLException ex) {
            // Any SQL failure undoes both inserts; an error from the rollback itself is swallowed
            // so that the original cause is the one reported.
            try {
                this.connection.rollback();
            } catch (SQLException ex1) {
            }

            throw new JWSException("Error creating new directory " + name, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
            // Restores auto-commit whatever the outcome; a failure here is only logged, so it
            // cannot replace the return value or the exception already in flight.
            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Renames directory id to the trimmed new name inside a transaction. Null or blank names and
     * the root id are refused before the update, and the root check may itself throw when no root
     * row exists.
     */
    @Override
    public void renameDirectory(int id, String newname) throws JWSException {
        if (!is_connected) {
            return;
        }

        // check input data
        if (newname == null) {
            throw new JWSException("You have to provide a new name when renaming directories", JWSExceptionOrigin.LOGIC);
        }

        newname = newname.trim();
        if (newname.isEmpty()) {
            throw new JWSException("You must not provide an empty name when renaming directories", JWSExceptionOrigin.LOGIC);
        }

        if (id == this.getRootID()) {
            throw new JWSException("You cannot rename the root directory", JWSExceptionOrigin.LOGIC);
        }

        PreparedStatement ps = null;
        try {
            this.connection.setAutoCommit(false);
            String sql = "UPDATE directory SET name = ? WHERE directory_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setString(1, newname);
            ps.setInt(2, id);
            // Exactly one row must change; 0 means no directory has this id, and the rollback then
            // only ends the open transaction.
            int rowsaffected = ps.executeUpdate();
            if (rowsaffected != 1) {
                this.connection.rollback();
                // Thrown after an explicit rollback; since it is a JWSException and not an
                // SQLException, it passes the catch block to the caller while finally still
                // restores auto-commit.
                throw new JWSException("Error renaming directory to " + newname + ". " + rowsaffected + " rows affected, but 1 expected.", JWSExceptionOrigin.LOGIC);
            }

            ps.close();

            this.connection.commit();
        } catch (SQLException ex) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            throw new JWSException("Error renaming directory to " + newname, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }

            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Deletes a directory with all directories and files below it as one transaction through
     * deleteRecursive; the root cannot be deleted. A JWSException from the walk triggers a
     * rollback and is rethrown unchanged.
     */
    @Override
    public void deleteDirectory(int id) throws JWSException {
        if (!is_connected) {
            return;
        }

        if (id == this.getRootID()) {
            throw new JWSException("You cannot delete the root directory", JWSExceptionOrigin.LOGIC);
        }

        try {
            // Auto-commit is off so the whole subtree, including its deleted large objects,
            // disappears in a single commit.
            this.connection.setAutoCommit(false);
            deleteRecursive(id);
            this.connection.commit();
        } catch (JWSException e) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            throw e;
        } catch (SQLException sqle) {
            // An SQLException here comes from switching auto-commit or from commit, since
            // deleteRecursive and its helpers wrap their own SQL errors as JWSException.
            throw new JWSException("SQL Error", sqle, JWSExceptionOrigin.SERVER);
        } finally {
            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the row for directory id as a JWSDirectoryInfo with its name trimmed, or null when
     * no row has this id or when disconnected.
     */
    @Override
    public JWSDirectoryInfo getDirectoryInformation(int id) throws JWSException {
        if (!is_connected) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT directory_id, name, created, modified FROM directory WHERE directory_id=?";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();

            if (rs.next()) {
                JWSDirectoryInfo di = new JWSDirectoryInfo();
                di.setId(rs.getInt("directory_id"));
                di.setName(rs.getString("name").trim());
                di.setCreated(rs.getTimestamp("created"));
                di.setModified(rs.getTimestamp("modified"));
                return di;
            }

            return null;
        } catch (SQLException ex) {
            throw new JWSException("Error getting directory info for directory id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Lists only the directories linked directly under id, not deeper levels; an id with no
     * sub-directories yields an empty list, not null.
     */
    @Override
    public LinkedList<JWSDirectoryInfo> listDirectories(int id) throws JWSException {
        if (!is_connected) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The WHERE conditions on dc keep only directories with a link row under the given
            // parent, so the outer join returns the same rows an inner join would.
            String sql = "SELECT d.directory_id, d.name, d.created, d.modified FROM directory AS \"d\" " +
                    " LEFT OUTER JOIN dircontent AS \"dc\" " +
                    " ON d.directory_id = dc.content_id " +
                    " WHERE dc.directory_id=? AND dc.directory = 't'";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();

            LinkedList<JWSDirectoryInfo> ls = new LinkedList<JWSDirectoryInfo>();
            while (rs.next()) {
                JWSDirectoryInfo di = new JWSDirectoryInfo();
                di.setId(rs.getInt("directory_id"));
                di.setName(rs.getString("name").trim());
                di.setCreated(rs.getTimestamp("created"));
                di.setModified(rs.getTimestamp("modified"));
                ls.add(di);
            }

            return ls;
        } catch (SQLException ex) {
            throw new JWSException("Error listing directories for directory id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Lists the files linked directly under directory id, built the same way listDirectories
     * builds its list but from the file table and 'f' links.
     */
    @Override
    public LinkedList<JWSFileInfo> listFiles(int id) throws JWSException {
        if (!is_connected) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // hascomment is computed in SQL as false for a NULL or empty comment and true
            // otherwise, so callers learn whether a comment exists without fetching its text.
            String sql = "SELECT f.file_id, f.name, f.created, f.modified, f.type, f.file_oid, f.size, CASE WHEN f.comment IS NULL THEN false WHEN f.comment = '' THEN false ELSE true END AS \"hascomment\" FROM file AS \"f\" " +
                    " LEFT OUTER JOIN dircontent AS \"dc\" " +
                    " ON f.file_id = dc.content_id " +
                    " WHERE dc.directory_id=? AND dc.directory = 'f'";
            ps = connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();

            LinkedList<JWSFileInfo> ls = new LinkedList<JWSFileInfo>();
            while (rs.next()) {
                JWSFileInfo fi = new JWSFileInfo();
                fi.setId(rs.getInt("file_id"));
                fi.setName(rs.getString("name").trim());
                fi.setCreated(rs.getTimestamp("created"));
                fi.setModified(rs.getTimestamp("modified"));
                fi.setSize(rs.getInt("size"));
                fi.setOID(rs.getInt("file_oid"));
                fi.setType(rs.getString("type").trim());
                fi.setHasComment(rs.getBoolean("hascomment"));
                ls.add(fi);
            }

            return ls;
        } catch (SQLException ex) {
            throw new JWSException("Error listing files for directory id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Copies a local file into a new large object, records it in the file table and links it into
     * directory id, all in one transaction, and returns the new file id. The stored name is
     * file.getName(), so /tmp/a/report.pdf is stored as report.pdf. Paths that are not regular
     * files are refused with origin CLIENT.
     */
    @Override
    public int uploadFile(int id, File file) throws JWSException {
        if (!is_connected) {
            return -1;
        }

        if (!file.isFile()) {
            throw new JWSException("'" + file.getAbsoluteFile() + "' is not a file.", JWSExceptionOrigin.CLIENT);
        }

        LargeObject lobj = null;
        FileInputStream fis = null;
        PreparedStatement ps = null;
        Statement st = null;
        ResultSet rs = null;
        try {
            // The PostgreSQL large object API works only inside a transaction, and the large
            // object, the file row and the link must commit together.
            this.connection.setAutoCommit(false);
            LargeObjectManager lobjmgr = ((PGConnection) this.connection).getLargeObjectAPI();
            // createLO returns the OID of a new, empty large object, which is then opened for
            // writing by that OID.
            long oid = lobjmgr.createLO(LargeObjectManager.WRITE);
            lobj = lobjmgr.open(oid, LargeObjectManager.WRITE);

            fis = new FileInputStream(file);
            byte buff[] = new byte[FILEREAD_BUFFSIZE];
            int s = 0;
            int size_read = 0;
            // read returns -1 at end of file, which ends the loop. size_read totals the bytes
            // actually copied: a 10000-byte file is written as 4096 + 4096 + 1808 bytes, and 10000
            // is stored as its size.
            while ((s = fis.read(buff, 0, FILEREAD_BUFFSIZE)) > 0) {
                lobj.write(buff, 0, s);
                size_read = size_read + s;
            }
            // Closed once all bytes are written, before the metadata rows are inserted.
            lobj.close();

            String sql = "INSERT INTO file (name,size,\"type\",file_oid) " +
                    " VALUES (?,?,?,?)";
            ps = this.connection.prepareStatement(sql);
            ps.setString(1, file.getName());
            ps.setInt(2, size_read);
            // The type is the MIME type that javax.activation derives from the file name.
            MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();
            ps.setString(3, mftm.getContentType(file));
            ps.setLong(4, oid);
            int affectedrows = ps.executeUpdate();

            if (affectedrows != 1) {
                throw new JWSException("Unable to insert new file " + file.getName(), JWSExceptionOrigin.SERVER);
            }

            ps.close();

            // As in makeDirectory, currval reads the id that this session's insert just drew from
            // the file sequence.
            sql = "SELECT currval('file_file_id_seq')";
            st = this.connection.createStatement();
            rs = st.executeQuery(sql);
            if (!rs.next()) {
                throw new JWSException("Unable to obtain the id of the newly created file " + file.getName(), JWSExceptionOrigin.SERVER);
            }

            int new_id = rs.getInt("currval");
            rs.close();
            st.close();

            sql = "INSERT INTO dircontent (directory_id,content_id,directory) VALUES (?,?,?)";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            ps.setInt(2, new_id);
            // false flags the link as a file, matching the 'f' used by the listing queries.
            ps.setBoolean(3, false);
            affectedrows = ps.executeUpdate();

            if (affectedrows != 1) {
                throw new JWSException("Unable to link newly created file (id: " + new_id + ") " + file.getName(), JWSExceptionOrigin.SERVER);
            }

            ps.close();

            this.connection.commit();

            return new_id;
        } catch (SQLException ex) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            String canpath = "";
            try {
                canpath = file.getCanonicalPath();
            } catch (IOException ioexc) {
                canpath = "<unknown>";
            }

            throw new JWSException("Database error occured while uploading file " + canpath, ex, JWSExceptionOrigin.SERVER);
        } catch (IOException ex) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            throw new JWSException("Error uploading file", ex, JWSExceptionOrigin.CLIENT);
        } finally {
            if (lobj != null) {
                try {
                    lobj.close();
                } catch (SQLException wdc) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException wdc) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException wdc) {
                }
            }

            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes the content of file id into a local file. When file is an existing directory, the
     * target becomes a file inside it named after the stored name; otherwise file itself is the
     * target and its content is replaced. Nothing happens when disconnected or when file is null.
     */
    @Override
    public void downloadFile(int id, File file) throws JWSException {
        if (!is_connected) {
            return;
        }

        if (file == null) {
            return;
        }

        if (file.isDirectory()) {
            File dir = file.getAbsoluteFile();
            // getFilename throws a LOGIC error when id has no file row, before any transaction
            // starts.
            File target = new File(dir, this.getFilename(id));
            try {
                // The stored name must resolve to a path inside dir. With dir /tmp/out, the base
                // becomes /tmp/out/; the name a.txt resolves to /tmp/out/a.txt and passes, while
                // ../x resolves to /tmp/x and is refused. The trailing separator keeps a sibling
                // such as /tmp/out2 from matching the prefix /tmp/out.
                String base = dir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new JWSException("File name of file id " + id + " does not denote a file within " + dir.getPath(), JWSExceptionOrigin.LOGIC);
                }
            } catch (IOException ioexc) {
                throw new JWSException("Error resolving download path for file id " + id, ioexc, JWSExceptionOrigin.CLIENT);
            }
            file = target;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        LargeObject lobj = null;
        FileOutputStream fout = null;
        try {
            // Auto-commit is switched off because reading a large object needs an open
            // transaction; nothing is committed explicitly, and restoring auto-commit in finally
            // ends that transaction.
            this.connection.setAutoCommit(false);
            String sql = "SELECT file_oid FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();
            if (!rs.next()) {
                // This LOGIC error is not an SQLException, so it reaches the caller directly while
                // finally still closes resources and restores auto-commit.
                throw new JWSException("File with ID " + id + " no found in database", JWSExceptionOrigin.LOGIC);
            }

            long fileoid = rs.getLong("file_oid");
            LargeObjectManager lobjmgr = ((PGConnection) this.connection).getLargeObjectAPI();
            lobj = lobjmgr.open(fileoid, LargeObjectManager.READ);

            fout = new FileOutputStream(file);
            byte buff[] = new byte[LOREAD_BUFFSIZE];
            int s = 0;
            int size_read = 0;
            // The loop ends once read yields no more bytes; size_read totals the bytes written to
            // the local file.
            while ((s = lobj.read(buff, 0, LOREAD_BUFFSIZE)) > 0) {
                fout.write(buff, 0, s);
                size_read = size_read + s;
            }
        } catch (SQLException exsql) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            throw new JWSException("Database error occured while downloading file " + file.getName(), exsql, JWSExceptionOrigin.SERVER);
        } catch (IOException exio) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }

            throw new JWSException("IO Error while downloading file " + file.getName(), exio, JWSExceptionOrigin.CLIENT);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            // Each close failure is swallowed on its own so the remaining resources are still
            // closed and auto-commit is still restored.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException wdc) {
                }
            }

            if (lobj != null) {
                try {
                    lobj.close();
                } catch (SQLException wdc) {
                }
            }

            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Renames file id to the trimmed new name in a transaction; null or blank names are refused
     * before any SQL runs, and a change count other than one is reported as an error.
     */
    @Override
    public void renameFile(int id, String newname) throws JWSException {
        if (!is_connected) {
            return;
        }

        if (newname == null) {
            throw new JWSException("You have to provide a name when renaming a file.", JWSExceptionOrigin.LOGIC);
        }

        newname = newname.trim();
        if (newname.isEmpty()) {
            throw new JWSException("Cannot rename file to an empty name.", JWSExceptionOrigin.LOGIC);
        }

        PreparedStatement ps = null;
        try {
            this.connection.setAutoCommit(false);
            String sql = "UPDATE file SET name = ? WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setString(1, newname);
            ps.setInt(2, id);
            int affectedrows = ps.executeUpdate();

            if (affectedrows != 1) {
                throw new JWSException("Error while renaming file with id " + id + ". " + affectedrows + " rows affected, expected 1", JWSExceptionOrigin.SERVER);
            }

            this.connection.commit();
        } catch (SQLException ex) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }
            throw new JWSException("Error renaming file with id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Removes file id completely, meaning its large object, its link row and its file row, in one
     * transaction. The OID is read first because it cannot be looked up once the file row is gone.
     */
    @Override
    public void deleteFile(int id) throws JWSException {
        if (!is_connected) {
            return;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            this.connection.setAutoCommit(false);
            String sql = "SELECT file_oid FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new JWSException("No file entry found for file id " + id, JWSExceptionOrigin.SERVER);
            }
            long file_oid = rs.getLong("file_oid");
            rs.close();
            ps.close();

            LargeObjectManager lomgr = ((PGConnection) this.connection).getLargeObjectAPI();
            // The large object goes first; its deletion is part of the transaction, so a later
            // failure rolls it back together with the row deletes.
            lomgr.delete(file_oid);

            sql = "DELETE FROM dircontent WHERE content_id = ? AND directory ='f'";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            // Exactly one link row must be removed, so a file linked into two directories, or into
            // none, aborts the whole delete.
            if (ps.executeUpdate() != 1) {
                throw new JWSException("Too few or too many rows affected while unlinking file with id " + id, JWSExceptionOrigin.SERVER);
            }
            ps.close();

            sql = "DELETE FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            if (ps.executeUpdate() != 1) {
                throw new JWSException("Too few or too many rows affected while deleteing file with id " + id, JWSExceptionOrigin.SERVER);
            }

            this.connection.commit();
        } catch (JWSException ex) {
            // Restoring auto-commit below would otherwise commit the steps already done.
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }
            throw ex;
        } catch (SQLException ex) {
            try {
                this.connection.rollback();
            } catch (SQLException wdc) {
            }
            throw new JWSException("Error deleting file with id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }

            try {
                this.connection.setAutoCommit(true);
            } catch (SQLException ex) {
                Logger.getLogger(JWebStoragePG.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the metadata of file id with the same fields and hascomment rule as listFiles, or
     * null when no row matches or when disconnected.
     */
    @Override
    public JWSFileInfo getFileInformation(int id) throws JWSException {
        if (!is_connected) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT file_id, name, created, modified, size, type, file_oid, CASE WHEN comment IS NULL THEN false WHEN comment = '' THEN false ELSE true END AS \"hascomment\" FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();

            if (rs.next()) {
                JWSFileInfo fi = new JWSFileInfo();
                fi.setId(rs.getInt("file_id"));
                fi.setName(rs.getString("name").trim());
                fi.setCreated(rs.getTimestamp("created"));
                fi.setModified(rs.getTimestamp("modified"));
                fi.setSize(rs.getInt("size"));
                fi.setType(rs.getString("type").trim());
                fi.setOID(rs.getInt("file_oid"));
                fi.setHasComment(rs.getBoolean("hascomment"));
                return fi;
            } else {
                return null;
            }
        } catch (SQLException ex) {
            throw new JWSException("Error getting file info for file with id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Returns the comment text as stored. It returns null both when the file row is missing and
     * when the comment is SQL NULL, so callers cannot tell these two cases apart by the result
     * alone.
     */
    @Override
    public String getFileComment(int id) throws JWSException {
        if (!is_connected) {
            return null;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT comment FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getString("comment");
            } else {
                return null;
            }
        } catch (SQLException ex) {
            throw new JWSException("Error getting file comment for file with id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Stores the trimmed comment on file id as a single statement in auto-commit mode, writing SQL
     * NULL for a blank comment so that hascomment reads false for it. The argument must not be
     * null, since it is trimmed before anything else.
     */
    @Override
    public void setFileComment(int id, String comment) throws JWSException {
        if (!is_connected) {
            return;
        }

        comment = comment.trim();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "UPDATE file SET comment = ? WHERE file_id = ?";
            ps = connection.prepareStatement(sql);
            if (comment.isEmpty()) {
                ps.setString(1, null);
            } else {
                ps.setString(1, comment);
            }

            ps.setInt(2, id);
            // Exactly one row must change; an unknown file id gives 0 and an error with origin
            // SERVER.
            if (ps.executeUpdate() != 1) {
                throw new JWSException("Too few or too many rows affected while updating the file comment of file with id " + id, JWSExceptionOrigin.SERVER);
            }
        } catch (SQLException ex) {
            throw new JWSException("Error setting file comment for file with id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Returns conninfo.clone() rather than the held instance, and works whether or not a
     * connection is open.
     */
    @Override
    public JWSConnInfo getConnInfo() {
        return this.conninfo.clone();
    }

    /**
     * Joins user, host, port and database with underscores, so user u on host h, port 5432, db d
     * gives u_h_5432_d.
     */
    @Override
    public String toString() {
        return conninfo.getUname() + "_" + conninfo.getHost() + "_" + conninfo.getPort() + "_" + conninfo.getDb();
    }

    // Helper functions

    private void deleteRecursive(int dir_id) throws JWSException {
        // Deletes directory dir_id and everything below it within the caller's transaction,
        // neither committing nor rolling back. Child directory ids, child file ids and the files'
        // large object OIDs are collected first, since the link rows that locate them are deleted
        // next.
        PreparedStatement ps = null;
        try {
            // get list of subdir and subfiles
            LinkedList<Integer> dir_ids = this.getAllSubIDs(dir_id, true);
            LinkedList<Integer> file_ids = this.getAllSubIDs(dir_id, false);
            // The OIDs come from a join with the file table through the links, so they must be
            // read while both still exist.
            LinkedList<Long> file_oids = this.getAllFileOIDs(dir_id);

            // delete links to sub-dirs and -files
            String sql = "DELETE FROM dircontent WHERE directory_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, dir_id);
            // have_children counts the removed links; 0 means an empty directory, such as a leaf,
            // and all child steps below are skipped.
            int have_children = ps.executeUpdate();
            ps.close();

            // delete current dircontent
            sql = "DELETE FROM dircontent WHERE content_id = ? AND directory = 't'";
            // Unlinks this directory from its parent; its own outgoing links were already removed
            // by the step above.
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, dir_id);
            ps.executeUpdate();
            ps.close();

            // delete self
            sql = "DELETE FROM directory WHERE directory_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, dir_id);
            ps.executeUpdate();
            ps.close();

            // Sub-directories are handled after this directory's rows are gone, each recursive
            // call removing its own subtree from the lists taken before the links vanished.
            if (have_children > 0) {
                // delete all directories in current directory
                if (dir_ids != null) {
                    for (Integer i : dir_ids) {
                        this.deleteRecursive(i);
                    }
                }

                // delete files within current directory
                if (file_ids != null) {
                    LargeObjectManager lobj = ((PGConnection) this.connection).getLargeObjectAPI();

                    // delete large objects
                    for (Long l : file_oids) {
                        lobj.delete(l);
                    }

                    // delete file entries in database
                    boolean has_file = false;
                    sql = "DELETE FROM file WHERE file_id = ?";
                    ps = this.connection.prepareStatement(sql);
                    for (Integer i : file_ids) {
                        ps.setInt(1, i);
                        ps.addBatch();
                        has_file = true;
                    }

                    if (has_file) {
                        ps.executeBatch();
                    }

                    ps.close();
                }
            }
        } catch (SQLException e) {
            throw new JWSException("Error deleting directory with id " + dir_id, e, JWSExceptionOrigin.SERVER);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException wdc) {
                }
            }
        }
    }

    /**
     * Returns the large object OIDs of the files linked directly under dir_id, or an empty list
     * when there are none; sub-directories are not searched.
     */
    private LinkedList<Long> getAllFileOIDs(int dir_id) throws JWSException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT f.file_oid AS \"foid\" FROM file AS \"f\" LEFT OUTER JOIN dircontent AS \"dc\" ON dc.content_id = f.file_id WHERE dc.directory_id = ? AND dc.directory = 'f'";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, dir_id);
            rs = ps.executeQuery();

            LinkedList<Long> result = new LinkedList<Long>();
            while (rs.next()) {
                result.add(rs.getLong("foid"));
            }

            rs.close();
            return result;
        } catch (SQLException ex) {
            throw new JWSException("Error getting file OIDs for files associated with directory with id " + dir_id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Returns the content ids linked directly under dir_id: directory ids when directories is
     * true, file ids when false, matching the boolean dircontent.directory column.
     */
    private LinkedList<Integer> getAllSubIDs(int dir_id, boolean directories) throws JWSException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT content_id FROM dircontent WHERE directory_id = ? AND directory = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, dir_id);
            ps.setBoolean(2, directories);
            rs = ps.executeQuery();

            LinkedList<Integer> result = new LinkedList<Integer>();
            while (rs.next()) {
                result.add(rs.getInt("content_id"));
            }

            rs.close();
            return result;
        } catch (SQLException ex) {
            throw new JWSException("Error enumerating children of directory with id " + dir_id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Builds the driver properties from the connection info: user, and ssl as the string true or
     * false; doConnect adds the password afterwards.
     */
    private Properties makeConnProps(JWSConnInfo conninfo) {
        Properties connprops = new Properties();
        connprops.setProperty("user", conninfo.getUname());
        if (conninfo.isSsl()) {
            connprops.setProperty("ssl", "true");
        } else {
            connprops.setProperty("ssl", "false");
        }

        return connprops;
    }

    /**
     * Looks up the trimmed stored name of file id and throws a LOGIC error when no row exists;
     * downloadFile uses it to name a file placed into a directory.
     */
    private String getFilename(int id) throws JWSException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT name FROM file WHERE file_id = ?";
            ps = this.connection.prepareStatement(sql);
            ps.setInt(1, id);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new JWSException("No file entry found for id " + id, JWSExceptionOrigin.LOGIC);
            }

            return rs.getString("name").trim();
        } catch (SQLException ex) {
            throw new JWSException("Error getting the file name for file id " + id, ex, JWSExceptionOrigin.SERVER);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
    }
}
