package UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Misc.Settings;

import Stub.WebStorageStub;

import UI.Dialog.AboutDialog;
import UI.Dialog.DownloadDialog;
import UI.Dialog.PasswordDialog;
import UI.Dialog.UploadDialog;
import UI.Table.FileTable;
import UI.Table.FileTableModel;
import UI.Tree.DirectoryModel;
import UI.Tree.DirectoryTree;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWSDirectoryInfo;
import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWSInitializer;
import ch.renrinia.JWS.JWebStorageHTTP;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;
import ch.renrinia.JWS.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Each job of the window, driven through the real MainFrame as Main_2 builds it, under the X
 * display; every test works in a directory of its own below the test database's root.
 */
public class MainFrameJobsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<JWebStorageInterface> opened = new ArrayList<JWebStorageInterface>();
    private JWebStoragePG check;
    private int dir;
    private String dirName;
    private MainFrame frame;

    private interface EdtTask {
        void run() throws Exception;
    }

    @BeforeClass
    public static void initialize() {
        new JWSInitializer();
    }

    @Before
    public void setUp() throws Exception {
        Preferences.userRoot().node("/ch/renrinia/JWebStorage").removeNode();
        check = TestDatabase.connect();
        dirName = "ui test " + System.nanoTime();
        dir = check.makeDirectory(check.getRootID(), dirName);
        frame = newFrame();
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        for (JWebStorageInterface storage : opened) {
            storage.doDisconnect();
        }
        check.deleteDirectory(dir);
        check.doDisconnect();
    }

    // Helpers

    private static void onEdt(EdtTask task) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static <T> T fromEdt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<T>();
        onEdt(() -> result.add(call.call()));
        return result.get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        while (!fromEdt(condition::getAsBoolean)) {
            Thread.sleep(50);
        }
    }

    private MainFrame newFrame() throws Exception {
        return fromEdt(MainFrame::new);
    }

    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private <T extends Window> T showingWindow(Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found.add(type.cast(window));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** A menu item of the window's menu bar, found by its text below the named menu. */
    private JMenuItem menuItem(String menu, String item) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu candidate = frame.getJMenuBar().getMenu(i);
            if (candidate.getText().equals(menu)) {
                for (Component component : candidate.getMenuComponents()) {
                    if (component instanceof JMenuItem && ((JMenuItem) component).getText().equals(item)) {
                        return (JMenuItem) component;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    private DirectoryTree tree() {
        return frame.getDirectoryTree();
    }

    private FileTableModel table() {
        return (FileTableModel) frame.getFileTable().getModel();
    }

    private static DirectoryTreeNode child(TreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).toString().equals(name)) {
                return (DirectoryTreeNode) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static TreePath pathOf(TreeNode node) {
        return node.getParent() == null ? new TreePath(node) : pathOf(node.getParent()).pathByAddingChild(node);
    }

    /** Connects as ActionConnect does: doConnect, then DirectoryTree.addConnection. */
    private DirectoryTreeNode connect(MainFrame target, JWebStorageInterface storage) throws Exception {
        storage.doConnect(TestDatabase.PASSWORD.toCharArray());
        opened.add(storage);
        onEdt(() -> target.getDirectoryTree().addConnection(storage));
        TreeNode root = (TreeNode) target.getDirectoryTree().getModel().getRoot();
        return (DirectoryTreeNode) root.getChildAt(root.getChildCount() - 1);
    }

    /** Connects to the test database and selects this test's directory, which fills the table. */
    private DirectoryTreeNode openTestDirectory() throws Exception {
        DirectoryTreeNode node = child(connect(frame, TestDatabase.storage()).getChildAt(0), dirName);
        onEdt(() -> tree().setSelectionPath(pathOf(node)));
        return node;
    }

    private File localFile(String name, int size) throws Exception {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            content[i] = (byte) (i * 7 + size);
        }
        File file = new File(tmp.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private List<String> storedFileNames(int directory) throws Exception {
        List<String> names = new ArrayList<String>();
        for (JWSFileInfo fi : check.listFiles(directory)) {
            names.add(fi.getName());
        }
        return names;
    }

    private JWSDirectoryInfo storedDirectory(int parent, String name) throws Exception {
        for (JWSDirectoryInfo di : check.listDirectories(parent)) {
            if (di.getName().equals(name)) {
                return di;
            }
        }
        return null;
    }

    private boolean dialogShowing() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return true;
            }
        }
        return false;
    }

    // J1 to J5: start, connections

    @Test
    public void startShowsTheServersTreeTheFileTableAndTheMenus() throws Exception {
        assertEquals("JWebStorage", frame.getTitle());
        assertTrue(frame.isShowing());
        assertEquals("Servers", tree().getModel().getRoot().toString());
        assertEquals(5, frame.getFileTable().getColumnCount());
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            menus.add(frame.getJMenuBar().getMenu(i).getText());
        }
        assertEquals(List.of("File", "Server", "Directory", "Help"), menus);
    }

    @Test
    public void connectsToPostgreSQL() throws Exception {
        DirectoryTreeNode server = connect(frame, TestDatabase.storage());
        assertEquals(TestDatabase.USER + "@" + TestDatabase.HOST + ":" + TestDatabase.NAME, server.toString());
        assertEquals("/", server.getChildAt(0).toString());
        assertNotNull(child(server.getChildAt(0), dirName));
    }

    @Test
    public void connectsOverHttpThroughTheStandIn() throws Exception {
        WebStorageStub stub = new WebStorageStub(0, "jws", TestDatabase.HOST, TestDatabase.PORT, TestDatabase.NAME);
        try {
            DirectoryTreeNode server = connect(frame, new JWebStorageHTTP(
                    new JWSConnInfo(TestDatabase.USER, "localhost", stub.getPort(), "jws", false)));
            assertEquals(TestDatabase.USER + "@localhost:jws", server.toString());
            DirectoryTreeNode node = child(server.getChildAt(0), dirName);
            check.uploadFile(dir, localFile("over http.txt", 20));
            onEdt(() -> tree().setSelectionPath(pathOf(node)));
            assertEquals("over http.txt", table().getValueAt(0, 0));
            // Logged out while the stand-in still runs; tearDown's second doDisconnect does nothing.
            for (JWebStorageInterface storage : opened) {
                storage.doDisconnect();
            }
        } finally {
            stub.stop();
        }
    }

    @Test
    public void savedConnectionsAreListedAndReopenWithThePassword() throws Exception {
        connect(frame, TestDatabase.storage());
        onEdt(() -> tree().saveSettings());

        MainFrame second = newFrame();
        TreeNode root = (TreeNode) second.getDirectoryTree().getModel().getRoot();
        assertEquals(1, root.getChildCount());
        DirectoryTreeNode saved = (DirectoryTreeNode) root.getChildAt(0);
        assertEquals(TestDatabase.USER + "@" + TestDatabase.HOST + ":" + TestDatabase.NAME, saved.toString());
        assertFalse(saved.isServerConnected());
        opened.add(saved.getWebStorage());

        SwingUtilities.invokeLater(() -> second.getDirectoryTree().setSelectionPath(pathOf(saved)));
        PasswordDialog dialog = showingWindow(PasswordDialog.class);
        onEdt(() -> {
            find(dialog, JPasswordField.class).get(0).setText(TestDatabase.PASSWORD);
            button(dialog, "OK").doClick();
        });
        waitFor(() -> saved.getChildCount() == 1);
        assertTrue(saved.isServerConnected());
        assertNotNull(child(saved.getChildAt(0), dirName));
    }

    @Test
    public void disconnectClosesTheConnectionAndForgetsIt() throws Exception {
        JWebStoragePG storage = TestDatabase.storage();
        DirectoryTreeNode server = connect(frame, storage);
        onEdt(() -> tree().saveSettings());
        assertEquals(1, new Settings().getAllStoredConnections().length);

        onEdt(() -> tree().setSelectionPath(pathOf(server.getChildAt(0))));
        onEdt(() -> menuItem("Server", "Disconnect").doClick());

        assertFalse(storage.isConnected());
        assertEquals(0, ((TreeNode) tree().getModel().getRoot()).getChildCount());
        assertEquals(0, new Settings().getAllStoredConnections().length);
        assertFalse(fromEdt(this::dialogShowing));
    }

    // J6 to J10: browsing and directories

    @Test
    public void browseListsNamesSizesAndCommentsAndExpandsDirectories() throws Exception {
        int photo = check.uploadFile(dir, localFile("photo.png", 1500));
        check.uploadFile(dir, localFile("notes.txt", 10));
        check.setFileComment(photo, "holiday");
        check.makeDirectory(check.makeDirectory(dir, "sub"), "below");

        DirectoryTreeNode node = openTestDirectory();
        FileTableModel table = table();
        assertEquals(2, table.getRowCount());
        int row = "photo.png".equals(table.getValueAt(0, 0)) ? 0 : 1;
        assertEquals("1.5 kB", table.getValueAt(row, 1));
        assertEquals("10 B", table.getValueAt(1 - row, 1));
        assertTrue(table.getFileInfo(row).getHasComment());
        assertFalse(table.getFileInfo(1 - row).getHasComment());
        FileTable view = frame.getFileTable();
        for (int column = 0; column < view.getColumnCount(); column++) {
            final int c = column;
            assertNotNull(fromEdt(() -> view.prepareRenderer(view.getCellRenderer(row, c), row, c)));
        }
        assertNotNull(((JLabel) fromEdt(() -> view.prepareRenderer(view.getCellRenderer(row, 0), row, 0))).getIcon());

        onEdt(() -> tree().expandPath(pathOf(node)));
        assertNotNull(child(child(node, "sub"), "below"));
    }

    @Test
    public void createsADirectoryButNotOneWithAnEmptyName() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        onEdt(() -> tree().createNewDirectory("Created"));
        onEdt(() -> tree().createNewDirectory(""));
        assertNotNull(child(node, "Created"));
        assertEquals(1, node.getChildCount());
        assertNotNull(storedDirectory(dir, "Created"));
        assertEquals(1, check.listDirectories(dir).size());
    }

    @Test
    public void renamesADirectoryInPlaceButNeverTheRoot() throws Exception {
        int sub = check.makeDirectory(dir, "Old");
        DirectoryTreeNode node = child(openTestDirectory(), "Old");
        DirectoryModel model = (DirectoryModel) tree().getModel();
        onEdt(() -> model.valueForPathChanged(pathOf(node), "New"));
        assertEquals("New", node.toString());
        assertEquals("New", check.getDirectoryInformation(sub).getName());

        TreePath rootPath = pathOf(node.getParent().getParent());
        onEdt(() -> model.valueForPathChanged(rootPath, "Other"));
        assertEquals("/", rootPath.getLastPathComponent().toString());
        assertEquals("<root>", check.getDirectoryInformation(check.getRootID()).getName());
    }

    @Test
    public void deletesADirectoryWithAllItHolds() throws Exception {
        int sub = check.makeDirectory(dir, "Doomed");
        check.uploadFile(check.makeDirectory(sub, "inner"), localFile("a.txt", 5));
        DirectoryTreeNode parent = openTestDirectory();
        onEdt(() -> tree().setSelectionPath(pathOf(child(parent, "Doomed"))));
        onEdt(() -> tree().deleteSelectedDirectory());
        assertNull(child(parent, "Doomed"));
        assertTrue(check.listDirectories(dir).isEmpty());
        assertNull(check.getDirectoryInformation(sub));
    }

    @Test
    public void reloadShowsWhatChangedElsewhere() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        check.makeDirectory(dir, "Later");
        check.uploadFile(dir, localFile("later.txt", 3));
        onEdt(() -> menuItem("File", "Reload").doClick());
        assertNotNull(child(node, "Later"));
        assertEquals("later.txt", table().getValueAt(0, 0));
    }

    // J11 to J15: files

    @Test
    public void uploadsFilesAndFoldersWhichBecomeDirectories() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        File file = localFile("top.txt", 100);
        localFile("folder/inside.txt", 50);
        File[] chosen = { file, new File(tmp.getRoot(), "folder") };
        UploadDialog dialog = fromEdt(() -> new UploadDialog(frame, false, chosen, node));
        onEdt(() -> dialog.setVisible(true));
        waitFor(() -> !dialog.isDisplayable());

        assertEquals(List.of("top.txt"), storedFileNames(dir));
        assertEquals(List.of("inside.txt"), storedFileNames(storedDirectory(dir, "folder").getId()));
        assertNotNull(child(node, "folder"));
        assertEquals("top.txt", table().getValueAt(0, 0));
    }

    @Test
    public void downloadsTheSelectedFilesIntoAFolder() throws Exception {
        File one = localFile("one.bin", 3000);
        File two = localFile("two.txt", 20);
        check.uploadFile(dir, one);
        check.uploadFile(dir, two);
        DirectoryTreeNode node = openTestDirectory();
        JWSFileInfo[] infos = { table().getFileInfo(0), table().getFileInfo(1) };
        File folder = tmp.newFolder("downloads");
        DownloadDialog dialog = fromEdt(() -> new DownloadDialog(frame, false, node.getWebStorage(), infos, folder));
        onEdt(() -> dialog.setVisible(true));
        waitFor(() -> !dialog.isDisplayable());

        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(folder, "one.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(folder, "two.txt").toPath()));
        assertFalse(fromEdt(this::dialogShowing));
    }

    @Test
    public void renamesAFileInTheTable() throws Exception {
        int file = check.uploadFile(dir, localFile("before.txt", 4));
        openTestDirectory();
        onEdt(() -> table().setValueAt("after.txt", 0, 0));
        assertEquals("after.txt", table().getValueAt(0, 0));
        assertEquals("after.txt", check.getFileInformation(file).getName());
    }

    @Test
    public void deletesTheSelectedFiles() throws Exception {
        check.uploadFile(dir, localFile("x.txt", 4));
        check.uploadFile(dir, localFile("y.txt", 4));
        check.uploadFile(dir, localFile("z.txt", 4));
        openTestDirectory();
        String kept = (String) table().getValueAt(1, 0);
        onEdt(() -> table().deleteRows(new int[] { 0, 2 }));
        assertEquals(1, table().getRowCount());
        assertEquals(kept, table().getValueAt(0, 0));
        assertEquals(List.of(kept), storedFileNames(dir));
    }

    @Test
    public void setsAFileCommentThatShowsAfterReload() throws Exception {
        int file = check.uploadFile(dir, localFile("commented.txt", 4));
        openTestDirectory();
        onEdt(() -> frame.getFileTable().setRowSelectionInterval(0, 0));
        onEdt(() -> menuItem("File", "Comment").doClick());
        FileCommentFrame comment = showingWindow(FileCommentFrame.class);
        onEdt(() -> {
            find(comment, JTextArea.class).get(0).setText("looked at");
            button(comment, "Set").doClick();
        });
        assertFalse(comment.isDisplayable());
        assertEquals("looked at", check.getFileComment(file));
        onEdt(() -> menuItem("File", "Reload").doClick());
        assertTrue(table().getFileInfo(0).getHasComment());
    }

    // J16: about

    @Test
    public void aboutShowsVersionCopyrightAndLicense() throws Exception {
        AboutDialog about = fromEdt(() -> new AboutDialog(frame, true));
        StringBuilder texts = new StringBuilder();
        for (JTextArea area : find(about.getContentPane(), JTextArea.class)) {
            texts.append(area.getText());
        }
        for (JLabel label : find(about.getContentPane(), JLabel.class)) {
            texts.append(label.getText());
        }
        assertTrue(texts.toString().contains("Version 1.0"));
        assertTrue(texts.toString().contains("Copyright (C) 2007 by Example Author"));
        assertTrue(texts.toString().contains("GNU GENERAL PUBLIC LICENSE"));
    }
}
