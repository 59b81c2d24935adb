/*
 * Runs JWebStorageHTTP end to end. The client sends HTTP to a WebStorageStub that is started once
 * for the class on a free loopback port, and the stub carries out each request with JWebStoragePG
 * on the test database. Each test gets a newly connected client and a directory of its own below
 * the root, named with System.nanoTime() so that runs sharing the database do not collide.
 * tearDown deletes that directory with what it holds and logs out. The upload test also opens a
 * direct JWebStoragePG connection to compare what the HTTP answer reports with what PostgreSQL
 * holds.
 */
package ch.renrinia.JWS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.renrinia.JWS.Exception.JWSException;

import Stub.WebStorageStub;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JWebStorageHTTP through the stand-in server of stubs/, which stores into the test database.
 */
public class JWebStorageHTTPTest {

    private static WebStorageStub stub;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JWebStorageHTTP storage;
    private int dir;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port, which client() reads back with getPort(), so
        // client() works only after this has run. The path "jws" must match the one client()
        // passes to JWSConnInfo.
        stub = new WebStorageStub(0, "jws", TestDatabase.HOST, TestDatabase.PORT, TestDatabase.NAME);
    }

    @AfterClass
    public static void stopStub() throws Exception {
        stub.stop();
    }

    static JWebStorageHTTP client() {
        return new JWebStorageHTTP(new JWSConnInfo(TestDatabase.USER, "localhost", stub.getPort(), "jws", false));
    }

    @Before
    public void setUp() throws Exception {
        storage = client();
        storage.doConnect(TestDatabase.PASSWORD.toCharArray());
        dir = storage.makeDirectory(storage.getRootID(), "http test " + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        storage.deleteDirectory(dir);
        storage.doDisconnect();
    }

    @Test
    public void logsOutRefusesAWrongPasswordAndLogsInAgain() throws Exception {
        storage.doDisconnect();
        assertFalse(storage.isConnected());
        try {
            storage.doConnect("wrong password".toCharArray());
            fail("expected a JWSException");
        } catch (JWSException ex) {
            // A refused login reaches the client as a JWSException whose message quotes the error
            // text the server sent back.
            assertTrue(ex.getMessage(), ex.getMessage().contains("The server reported: Error connecting database"));
        }
        assertFalse(storage.isConnected());

        // The new session's cookie takes the place of the old one, which the stand-in has dropped.
        storage.doConnect(TestDatabase.PASSWORD.toCharArray());
        assertEquals("<root>", storage.getDirectoryInformation(storage.getRootID()).getName());
    }

    @Test
    public void makesListsRenamesAndDeletesDirectories() throws Exception {
        int sub = storage.makeDirectory(dir, "sub");
        LinkedList<JWSDirectoryInfo> listed = storage.listDirectories(dir);
        assertEquals(1, listed.size());
        assertEquals(sub, listed.get(0).getId());
        assertEquals("sub", listed.get(0).getName());

        // The ampersand checks that the name survives form encoding on the way in and XML escaping
        // on the way out.
        storage.renameDirectory(sub, "renamed & more");
        assertEquals("renamed & more", storage.getDirectoryInformation(sub).getName());

        storage.deleteDirectory(sub);
        // Over HTTP an empty listing comes back as null, where JWebStoragePG itself gives an empty
        // list.
        assertNull(storage.listDirectories(dir));
    }

    @Test
    public void uploadsListsDownloadsRenamesCommentsAndDeletesFiles() throws Exception {
        // Because 31 is odd, i * 31 cast to a byte runs through all 256 byte values every 256
        // entries (i = 9 gives 279, stored as 23), so CR, LF and bytes above 127 all cross the
        // multipart upload.
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        // The space in the name exercises the encoding of the file name, which becomes the stored
        // name.
        File local = new File(tmp.newFolder(), "my notes.txt");
        Files.write(local.toPath(), content);
        int file = storage.uploadFile(dir, local);

        LinkedList<JWSFileInfo> files = storage.listFiles(dir);
        assertEquals(1, files.size());
        assertEquals(file, files.get(0).getId());
        assertEquals("my notes.txt", files.get(0).getName());
        assertEquals(5000, files.get(0).getSize());
        assertEquals("text/plain", storage.getFileInformation(file).getType());
        // The server's six-digit fraction counts microseconds, as PostgreSQL stored them.
        JWebStoragePG stored = TestDatabase.connect();
        assertEquals(stored.getFileInformation(file).getCreated(), files.get(0).getCreated());
        stored.doDisconnect();

        File folder = tmp.newFolder();
        storage.downloadFile(file, folder);
        assertArrayEquals(content, Files.readAllBytes(new File(folder, "my notes.txt").toPath()));

        storage.renameFile(file, "renamed.txt");
        assertEquals("renamed.txt", storage.getFileInformation(file).getName());

        storage.setFileComment(file, "a comment");
        assertEquals("a comment", storage.getFileComment(file));
        assertTrue(storage.listFiles(dir).get(0).getHasComment());
        storage.setFileComment(file, " ");
        // A blank comment clears the comment, so reading it back gives null.
        assertNull(storage.getFileComment(file));

        storage.deleteFile(file);
        assertNull(storage.listFiles(dir));
    }
}
