/*
 * Tests JWebStoragePG directly against the PostgreSQL test database. setUp connects and makes a
 * directory below the root whose name ends in System.nanoTime(), so each test works apart from the
 * rest. tearDown deletes that directory with everything below it and disconnects. Besides the
 * storage API, count and update open plain JDBC connections through TestDatabase.jdbc(), either to
 * check what a call left in the tables (large objects, dircontent rows) or to break a link on
 * purpose. assertRefused checks that a call fails with a JWSException of a given origin.
 */
package ch.renrinia.JWS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.Exception.JWSExceptionOrigin;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JWebStoragePG against the real test database; each test works in a directory of its own below
 * the root.
 */
public class JWebStoragePGTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JWebStoragePG storage;
    private int dir;

    @Before
    public void setUp() throws Exception {
        storage = TestDatabase.connect();
        dir = storage.makeDirectory(storage.getRootID(), "test " + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        storage.deleteDirectory(dir);
        storage.doDisconnect();
    }

    private File localFile(String name, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeding with the size makes the content the same on every run for a given size.
        new Random(size).nextBytes(content);
        File file = new File(tmp.newFolder(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Returns the first column of the first row of a query with one long parameter. A count(*)
     * query always yields exactly one row, so the result of next() needs no check. Each call opens
     * its own connection.
     */
    private static int count(String sql, long value) throws Exception {
        try (Connection con = TestDatabase.jdbc(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setLong(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * The SQL must hold two placeholders, with the directory first and the file second.
     */
    private static void update(String sql, int directory, int file) throws Exception {
        try (Connection con = TestDatabase.jdbc(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, directory);
            ps.setInt(2, file);
            ps.executeUpdate();
        }
    }

    /**
     * If the call returns normally, the test fails. A JWSException of another origin also fails
     * it, with the exception's text as the message. Unchecked exceptions pass through and fail the
     * test as errors.
     */
    private static void assertRefused(JWSExceptionOrigin origin, ThrowingRunnable call) {
        try {
            call.run();
            fail("expected a JWSException");
        } catch (JWSException ex) {
            assertEquals(ex.toString(), origin, ex.getOrigin());
        }
    }

    private interface ThrowingRunnable {
        void run() throws JWSException;
    }

    @Test
    public void connectsAndRefusesAWrongPassword() {
        assertTrue(storage.isConnected());
        // This second storage is never connected, so the wrong password does not touch the test's
        // own session.
        JWebStoragePG other = TestDatabase.storage();
        assertRefused(JWSExceptionOrigin.SERVER, () -> other.doConnect("wrong password".toCharArray()));
        assertFalse(other.isConnected());
    }

    @Test
    public void makesListsRenamesAndDeletesDirectoriesWithAllTheyHold() throws Exception {
        // The padded name is stored trimmed, as the listing below shows.
        int sub = storage.makeDirectory(dir, "  sub  ");
        int deeper = storage.makeDirectory(sub, "deeper");
        int file = storage.uploadFile(deeper, localFile("a.txt", 100));
        // The large object's id is taken now, because after the delete there is no file left to
        // ask.
        long oid = storage.getFileInformation(file).getOID();

        LinkedList<JWSDirectoryInfo> listed = storage.listDirectories(dir);
        assertEquals(1, listed.size());
        assertEquals(sub, listed.get(0).getId());
        assertEquals("sub", listed.get(0).getName());

        storage.renameDirectory(sub, "renamed");
        assertEquals("renamed", storage.getDirectoryInformation(sub).getName());

        // Deleting sub also removes deeper, its file, that file's large object and deeper's
        // dircontent rows, as the checks below show.
        storage.deleteDirectory(sub);
        assertTrue(storage.listDirectories(dir).isEmpty());
        assertNull(storage.getDirectoryInformation(deeper));
        assertNull(storage.getFileInformation(file));
        // pg_largeobject_metadata holds one row per large object, so zero means the content was
        // removed from PostgreSQL as well.
        assertEquals(0, count("SELECT count(*) FROM pg_largeobject_metadata WHERE oid = ?", oid));
        assertEquals(0, count("SELECT count(*) FROM dircontent WHERE directory_id = ?", deeper));
    }

    @Test
    public void uploadsListsDownloadsRenamesCommentsAndDeletesFiles() throws Exception {
        File local = localFile("page.html", 10000);
        int file = storage.uploadFile(dir, local);

        LinkedList<JWSFileInfo> files = storage.listFiles(dir);
        assertEquals(1, files.size());
        assertEquals(file, files.get(0).getId());
        assertEquals("page.html", files.get(0).getName());
        assertEquals(10000, files.get(0).getSize());
        // The .html name yields text/html even though the content is random bytes.
        assertEquals("text/html", files.get(0).getType());

        File folder = tmp.newFolder();
        storage.downloadFile(file, folder);
        assertArrayEquals(Files.readAllBytes(local.toPath()),
                Files.readAllBytes(new File(folder, "page.html").toPath()));

        storage.renameFile(file, "renamed.html");
        assertEquals("renamed.html", storage.listFiles(dir).get(0).getName());

        // Comments are stored trimmed. A comment of only blanks clears it, giving null and a false
        // hascomment.
        storage.setFileComment(file, " a comment ");
        assertEquals("a comment", storage.getFileComment(file));
        assertTrue(storage.getFileInformation(file).getHasComment());
        storage.setFileComment(file, "   ");
        assertNull(storage.getFileComment(file));
        assertFalse(storage.listFiles(dir).get(0).getHasComment());

        long oid = storage.getFileInformation(file).getOID();
        storage.deleteFile(file);
        assertTrue(storage.listFiles(dir).isEmpty());
        assertEquals(0, count("SELECT count(*) FROM pg_largeobject_metadata WHERE oid = ?", oid));
    }

    @Test
    public void keepsTheContentOfAFileWhoseLinkIsMissing() throws Exception {
        int file = storage.uploadFile(dir, localFile("a.txt", 10));
        long oid = storage.getFileInformation(file).getOID();
        // Removing only the file's dircontent row ('f' is PostgreSQL's false for the directory
        // flag) leaves a file that no directory lists. deleteFile must then fail with origin
        // SERVER and keep both the file row and its large object.
        String unlink = "DELETE FROM dircontent WHERE directory_id = ? AND content_id = ? AND directory = 'f'";
        update(unlink, dir, file);
        assertRefused(JWSExceptionOrigin.SERVER, () -> storage.deleteFile(file));
        assertEquals(1, count("SELECT count(*) FROM pg_largeobject_metadata WHERE oid = ?", oid));
        assertEquals(1, count("SELECT count(*) FROM file WHERE file_id = ?", file));
        // Linked again, so that tearDown deletes it with the directory.
        update("INSERT INTO dircontent (directory_id, content_id, directory) VALUES (?, ?, 'f')", dir, file);
    }

    @Test
    public void refusesEmptyOrRootNamesAndChangesToTheRoot() throws Exception {
        int root = storage.getRootID();
        // Blank names, the reserved name <root>, and renaming or deleting the root are all refused
        // with origin LOGIC. The two checks after them confirm that nothing changed.
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.makeDirectory(dir, "   "));
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.makeDirectory(dir, "<root>"));
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.renameDirectory(dir, ""));
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.renameDirectory(root, "other"));
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.deleteDirectory(root));
        assertEquals("<root>", storage.getDirectoryInformation(root).getName());
        assertTrue(storage.listDirectories(dir).isEmpty());
    }

    @Test
    public void refusesADownloadWhoseStoredNameLeavesTheFolder() throws Exception {
        int file = storage.uploadFile(dir, localFile("a.txt", 10));
        // renameFile accepts the name with ../ as it is; only downloadFile refuses it.
        storage.renameFile(file, "../escaped.txt");
        // The named subfolder makes tmp's root the parent folder, which is where the escaping name
        // would land.
        File folder = tmp.newFolder("inside");
        assertRefused(JWSExceptionOrigin.LOGIC, () -> storage.downloadFile(file, folder));
        assertFalse(new File(folder.getParentFile(), "escaped.txt").exists());
    }
}
