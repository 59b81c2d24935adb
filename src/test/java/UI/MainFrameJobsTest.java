/*
 * End-to-end tests of the main window: each test starts the program through Main_2 and reaches the
 * test PostgreSQL database through the menus, or over HTTP through a WebStorageStub. Dialogs are
 * driven by finding their components and clicking their buttons on the event thread. A click that
 * opens a modal dialog is queued with later; the test thread then waits for the dialog, answers it
 * and waits on the future. A second connection, check, sets up data and confirms what the window
 * did in storage, as well as in the tree and table.
 */
package UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import Main.Main_2;

import Misc.Settings;

import Stub.WebStorageStub;

import UI.Dialog.AboutDialog;
import UI.Dialog.ConnectDialog;
import UI.Dialog.CustomComponents.AboutImage;
import UI.Dialog.PasswordDialog;
import UI.Table.FileTable;
import UI.Table.FileTableModel;
import UI.Tree.DirectoryTree;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.JWSDirectoryInfo;
import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;
import ch.renrinia.JWS.TestDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Each job of the window, started by Main_2 under the X display and driven through the menu
 * items and the dialogs they open, answered as a user answers them; every test works in a
 * directory of its own below the test database's root.
 */
public class MainFrameJobsTest {

    /**
     * A dialog that never appears would leave waitFor polling forever, so the rule ends each test
     * after 60 seconds.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    /**
     * Holds the local files written for uploads and the folders downloads go into; the rule
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every storage connected through the window, so tearDown can disconnect it; connect adds to
     * it, and a test that reopens a saved connection adds its connection by hand.
     */
    private final List<JWebStorageInterface> opened = new ArrayList<JWebStorageInterface>();
    /**
     * The test's own connection, used to create data and read back what the window stored, apart
     * from the window's connections.
     */
    private JWebStoragePG check;
    /**
     * Id and name of this test's directory; System.nanoTime in the name keeps names from separate
     * runs apart.
     */
    private int dir;
    private String dirName;
    private MainFrame frame;

    /**
     * Like Runnable but allowed to throw checked exceptions, which later hands back through its
     * future.
     */
    private interface EdtTask {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        // Clears connections saved by earlier tests, so the window starts with an empty Servers
        // tree.
        Preferences.userRoot().node("/ch/renrinia/JWebStorage").removeNode();
        check = TestDatabase.connect();
        dirName = "ui test " + System.nanoTime();
        dir = check.makeDirectory(check.getRootID(), dirName);
        frame = start();
    }

    @After
    public void tearDown() throws Exception {
        // Disposes every window on the event thread, including dialogs a failed test left open,
        // before the connections are closed.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
        for (JWebStorageInterface storage : opened) {
            storage.doDisconnect();
        }
        // Removes this test's directory through check's own connection.
        check.deleteDirectory(dir);
        check.doDisconnect();
    }

    // Helpers

    /**
     * Runs the task later on the event thread, as a user's click runs; the future completes when
     * the task returns, which for a task that opens a modal dialog is after the dialog closed.
     */
    private static CompletableFuture<Void> later(EdtTask task) {
        CompletableFuture<Void> done = new CompletableFuture<Void>();
        SwingUtilities.invokeLater(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (Throwable failure) {
                // Any Throwable, assertion errors included, goes to whoever waits on the future
                // instead of being lost on the event thread.
                done.completeExceptionally(failure);
            }
        });
        return done;
    }

    private static void onEdt(EdtTask task) throws Exception {
        try {
            // Blocks the test thread until the task has run; get wraps a failure in
            // ExecutionException, which is unwrapped below so the original failure surfaces.
            later(task).get();
        } catch (ExecutionException ex) {
            // Errors such as AssertionError are rethrown unchanged. Any other cause is treated as
            // an Exception, since EdtTask.run declares only Exception.
            if (ex.getCause() instanceof Error) {
                throw (Error) ex.getCause();
            }
            throw (Exception) ex.getCause();
        }
    }

    private static <T> T fromEdt(Callable<T> call) throws Exception {
        // A list carries the value out of the lambda; onEdt returns only after the call ran, so
        // element 0 is present.
        List<T> result = new ArrayList<T>();
        onEdt(() -> result.add(call.call()));
        return result.get(0);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 50 ms and evaluates the condition on the event thread each time.
        while (!fromEdt(condition::getAsBoolean)) {
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search below container, each component before its children; the container itself
     * is not tested.
     */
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

    /**
     * Returns the first button in find's order whose text equals text exactly; a missing one fails
     * the test at once.
     */
    private static AbstractButton button(Container container, String text) {
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits for a showing window that is, or holds, a component of the given type. */
    private static <T extends Component> T showing(Class<T> type) throws Exception {
        List<T> found = new ArrayList<T>();
        // A pass that finds nothing adds nothing, so found is filled only by the pass that ends
        // the wait.
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    // A window of the type itself, such as a dialog class, is taken directly;
                    // otherwise its contents are searched, e.g. for the JOptionPane inside an
                    // option dialog.
                    found.addAll(type.isInstance(window) ? List.of(type.cast(window)) : find(window, type));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static boolean anyShowing(Class<? extends Window> type) throws Exception {
        // Checked once on the event thread, without waiting.
        return fromEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Answers the showing option pane: types the input, if any, and presses the button. */
    private static JOptionPane answer(String input, String buttonText) throws Exception {
        // Called while the click that opened the pane is still pending in later; pressing a button
        // closes the pane and lets that click return.
        JOptionPane pane = showing(JOptionPane.class);
        onEdt(() -> {
            if (input != null) {
                // Types into the first text field found in the pane.
                find(pane, JTextField.class).get(0).setText(input);
            }
            button(pane, buttonText).doClick();
        });
        // Returned so callers can check the message the pane showed.
        return pane;
    }

    /** Starts the program as the user does and returns its main window. */
    private static MainFrame start() throws Exception {
        // Main_2.main runs on the test thread; showing waits until a MainFrame is on screen, even
        // when the window appears later on the event thread.
        Main_2.main(new String[0]);
        return showing(MainFrame.class);
    }

    /** A menu item of the window's menu bar, found by the texts of its menus and its own. */
    private JMenuItem menuItem(String... path) {
        // Each text in path is looked up among the current level's items, starting with the menu
        // bar's menus; a JMenu's components become the next level.
        Component[] items = frame.getJMenuBar().getComponents();
        JMenuItem found = null;
        for (String text : path) {
            found = null;
            for (Component item : items) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    // No break: when several items share a text, the last one wins.
                    found = (JMenuItem) item;
                }
            }
            if (found == null) {
                throw new AssertionError("no menu item " + String.join(" > ", path));
            }
            // A plain item has no children, so a path that continues past it fails at the next
            // text.
            items = found instanceof JMenu ? ((JMenu) found).getMenuComponents() : new Component[0];
        }
        return found;
    }

    private CompletableFuture<Void> clickLater(String... menuPath) {
        // Only queued: the click may open a modal dialog, which the caller answers before waiting
        // on the future.
        return later(() -> menuItem(menuPath).doClick());
    }

    /**
     * File > Transfer > item: picks in the file chooser that opens and approves, gives the answers
     * to the questions that follow, then waits until the transfer dialog has closed without an
     * ErrorFrame.
     */
    private void transfer(String item, Consumer<JFileChooser> pick, String... answers) throws Exception {
        CompletableFuture<Void> done = clickLater("File", "Transfer", item);
        JFileChooser chooser = showing(JFileChooser.class);
        onEdt(() -> {
            pick.accept(chooser);
            // approveSelection closes the chooser as its approve button would, and the transfer
            // goes on.
            chooser.approveSelection();
        });
        // Each answer presses a button in the next option pane, in order, e.g. "All" for an
        // overwrite question.
        for (String answer : answers) {
            answer(null, answer);
        }
        // The click returns only once the transfer is over; an ErrorFrame still showing would mean
        // it failed.
        done.get();
        assertFalse(anyShowing(ErrorFrame.class));
    }

    private DirectoryTree tree() {
        return frame.getDirectoryTree();
    }

    private FileTableModel table() {
        return (FileTableModel) frame.getFileTable().getModel();
    }

    /**
     * Matches by the node's text; null when no child has that name, which the assertions use to
     * check absence.
     */
    private static DirectoryTreeNode child(TreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).toString().equals(name)) {
                return (DirectoryTreeNode) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static TreePath pathOf(TreeNode node) {
        // Builds the path from the tree root down to node, e.g. Servers, then the server, then
        // "/", then the test directory.
        return node.getParent() == null ? new TreePath(node) : pathOf(node.getParent()).pathByAddingChild(node);
    }

    private void select(TreeNode node) throws Exception {
        onEdt(() -> tree().setSelectionPath(pathOf(node)));
    }

    /** Selects the rows as clicks do: the first, then the others with Ctrl held. */
    private void selectRows(int... rows) throws Exception {
        FileTable view = frame.getFileTable();
        onEdt(() -> {
            for (int i = 0; i < rows.length; i++) {
                // Toggle false on the first call replaces any earlier selection; toggle true
                // afterwards adds each row as a Ctrl-click does.
                view.changeSelection(rows[i], 0, i > 0, false);
            }
        });
    }

    /** Fills in the connect dialog for the test role, with "Use SSL" cleared. */
    private static void fill(ConnectDialog dialog, String type, String host, String database, String port) throws Exception {
        onEdt(() -> {
            // The type button chooses PostgreSQL or HTTP; doClick toggles the SSL box, so it is
            // cleared only if it starts checked.
            button(dialog, type).doClick();
            button(dialog, "Use SSL").doClick();
            // Hostname, database or path, port, username, password, in the dialog's order.
            String[] values = { host, database, port, TestDatabase.USER, TestDatabase.PASSWORD };
            List<JTextField> fields = find(dialog, JTextField.class);
            // Fields are filled by position, so the order of text fields in the dialog decides
            // which value lands where.
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    /** Server > Connect, filled in and confirmed; returns the new server node. */
    private DirectoryTreeNode connect(String type, String host, String database, int port) throws Exception {
        CompletableFuture<Void> done = clickLater("Server", "Connect");
        ConnectDialog dialog = showing(ConnectDialog.class);
        fill(dialog, type, host, database, String.valueOf(port));
        // Confirming closes the dialog and lets the Connect click return.
        onEdt(() -> button(dialog, "Connect").doClick());
        done.get();
        TreeNode root = (TreeNode) tree().getModel().getRoot();
        // The new connection is taken to be the root's last child.
        DirectoryTreeNode server = (DirectoryTreeNode) root.getChildAt(root.getChildCount() - 1);
        // Recorded so tearDown disconnects it.
        opened.add(server.getWebStorage());
        return server;
    }

    private DirectoryTreeNode connectToTestDatabase() throws Exception {
        return connect("PostgreSQL", TestDatabase.HOST, TestDatabase.NAME, TestDatabase.PORT);
    }

    /** Connects to the test database and selects this test's directory, which fills the table. */
    private DirectoryTreeNode openTestDirectory() throws Exception {
        // The server's first child is its root directory "/", under which the test directory is
        // found by name.
        DirectoryTreeNode node = child(connectToTestDatabase().getChildAt(0), dirName);
        select(node);
        return node;
    }

    private File localFile(String name, int size) throws Exception {
        byte[] content = new byte[size];
        for (int i = 0; i < size; i++) {
            // The byte at index i is (i * 7 + size), cast so values wrap past 127. For size 10
            // this gives 10, 17, 24 and so on, so files of different sizes differ and downloads
            // can be compared byte for byte.
            content[i] = (byte) (i * 7 + size);
        }
        File file = new File(tmp.getRoot(), name);
        // Makes the folders of names such as folder/inside.txt first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private List<String> storedFileNames(int directory) throws Exception {
        List<String> names = new ArrayList<String>();
        // Read through check, that is, from storage and not from the window.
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

    private Icon icon(int row, int column) throws Exception {
        FileTable view = frame.getFileTable();
        // Renders the cell as the table would and takes the label's icon; null means the cell
        // shows no icon.
        return fromEdt(() -> ((JLabel) view.prepareRenderer(view.getCellRenderer(row, column), row, column)).getIcon());
    }

    /** The comment column as FileTable sets it up: narrow and not resizable. */
    private boolean commentColumnFixed() throws Exception {
        TableColumn column = fromEdt(() -> frame.getFileTable().getColumnModel().getColumn(4));
        return !column.getResizable() && column.getWidth() == column.getMaxWidth();
    }

    private static String resourceText(String name) {
        try (Scanner scanner = new Scanner(MainFrameJobsTest.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
            // The delimiter \A matches only at the start, so next returns the whole resource;
            // strip matches the stripped About texts.
            return scanner.useDelimiter("\\A").next().strip();
        }
    }

    // Start and connections

    @Test
    public void startShowsTheServersTreeTheFileTableAndTheMenus() throws Exception {
        assertEquals("JWebStorage", frame.getTitle());
        assertEquals("Servers", tree().getModel().getRoot().toString());
        assertEquals(5, frame.getFileTable().getColumnCount());
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            menus.add(frame.getJMenuBar().getMenu(i).getText());
        }
        // Menus are compared in the menu bar's order.
        assertEquals(List.of("File", "Server", "Directory", "Help"), menus);
    }

    @Test
    public void connectsToPostgreSQLButNotWithoutAHostnameOrANumericPortNorWhenClosed() throws Exception {
        // The connect dialog is modal, so the click is queued while the test drives the dialog.
        CompletableFuture<Void> done = clickLater("Server", "Connect");
        ConnectDialog dialog = showing(ConnectDialog.class);
        // Connect with all fields empty opens a modal warning, so this click is queued too, and
        // answer closes the warning.
        later(() -> button(dialog, "Connect").doClick());
        assertEquals("Please enter a Hostname.", answer(null, "OK").getMessage());
        // A port containing a letter passes the hostname check but fails the port check.
        fill(dialog, "PostgreSQL", TestDatabase.HOST, TestDatabase.NAME, "54a");
        later(() -> button(dialog, "Connect").doClick());
        assertEquals("Please enter a Port Number.", answer(null, "OK").getMessage());
        // Cancel closes the dialog without adding a server.
        onEdt(() -> button(dialog, "Cancel").doClick());
        done.get();
        TreeNode root = (TreeNode) tree().getModel().getRoot();
        assertEquals(0, root.getChildCount());

        // Filled in right, then closed through the window's frame.
        CompletableFuture<Void> closed = clickLater("Server", "Connect");
        ConnectDialog again = showing(ConnectDialog.class);
        fill(again, "PostgreSQL", TestDatabase.HOST, TestDatabase.NAME, String.valueOf(TestDatabase.PORT));
        // WINDOW_CLOSING is the event the title bar's close button sends; even with valid fields,
        // no server may be added.
        onEdt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
        closed.get();
        assertEquals(0, root.getChildCount());

        DirectoryTreeNode server = connectToTestDatabase();
        assertEquals(1, root.getChildCount());
        // A PostgreSQL server node reads user@host:database.
        assertEquals(TestDatabase.USER + "@" + TestDatabase.HOST + ":" + TestDatabase.NAME, server.toString());
        assertEquals("/", server.getChildAt(0).toString());
        assertNotNull(child(server.getChildAt(0), dirName));
    }

    @Test
    public void connectsOverHttpThroughTheStandIn() throws Exception {
        // The stub is given the path jws and the test database's address; the port it listens on
        // is read back with getPort.
        WebStorageStub stub = new WebStorageStub(0, "jws", TestDatabase.HOST, TestDatabase.PORT, TestDatabase.NAME);
        try {
            DirectoryTreeNode server = connect("HTTP", "localhost", "jws", stub.getPort());
            // Over HTTP the node shows user@host:path, with the path typed into the database
            // field.
            assertEquals(TestDatabase.USER + "@localhost:jws", server.toString());
            DirectoryTreeNode node = child(server.getChildAt(0), dirName);
            // Uploaded after connecting and before selecting, so the table shows it only if
            // selecting reads the listing anew.
            check.uploadFile(dir, localFile("over http.txt", 20));
            select(node);
            assertEquals("over http.txt", table().getValueAt(0, 0));
            // Logged out while the stand-in still runs; tearDown's second doDisconnect does nothing.
            for (JWebStorageInterface storage : opened) {
                storage.doDisconnect();
            }
        } finally {
            // Stopped even when an assertion fails.
            stub.stop();
        }
    }

    @Test
    public void savedConnectionsAreListedAndReopenWithThePassword() throws Exception {
        connectToTestDatabase();
        // saveSettings stores the tree's connections, so the next start lists them.
        onEdt(() -> tree().saveSettings());
        onEdt(frame::dispose);

        // On the new start the saved server is listed but not connected until it is selected.
        frame = start();
        TreeNode root = (TreeNode) tree().getModel().getRoot();
        assertEquals(1, root.getChildCount());
        DirectoryTreeNode saved = (DirectoryTreeNode) root.getChildAt(0);
        assertEquals(TestDatabase.USER + "@" + TestDatabase.HOST + ":" + TestDatabase.NAME, saved.toString());
        assertFalse(saved.isServerConnected());
        // Added by hand, since this connection was not made through connect.
        opened.add(saved.getWebStorage());

        // Cancelled, then the selection cleared: that asks for no password.
        CompletableFuture<Void> cancelled = later(() -> tree().setSelectionPath(pathOf(saved)));
        // Selecting the unconnected server asks for its password in a modal dialog.
        PasswordDialog first = showing(PasswordDialog.class);
        onEdt(() -> button(first, "Cancel").doClick());
        cancelled.get();
        // The timeout fails the test if clearing the selection opened a dialog and blocked.
        later(() -> tree().clearSelection()).get(10, TimeUnit.SECONDS);
        assertFalse(anyShowing(PasswordDialog.class));

        CompletableFuture<Void> done = later(() -> tree().setSelectionPath(pathOf(saved)));
        PasswordDialog dialog = showing(PasswordDialog.class);
        onEdt(() -> {
            find(dialog, JPasswordField.class).get(0).setText(TestDatabase.PASSWORD);
            button(dialog, "OK").doClick();
        });
        done.get();
        // With the right password the server connects and its directories appear.
        assertTrue(saved.isServerConnected());
        assertNotNull(child(saved.getChildAt(0), dirName));
    }

    @Test
    public void disconnectClosesTheConnectionAndForgetsIt() throws Exception {
        DirectoryTreeNode server = connectToTestDatabase();
        onEdt(() -> tree().saveSettings());
        // Saved first, so Disconnect has a stored entry to forget.
        assertEquals(1, new Settings().getAllStoredConnections().length);

        // Selecting the server's root directory gives Disconnect a server to act on.
        select(server.getChildAt(0));
        // Disconnect opens no dialog, so the click can be run and awaited directly with onEdt.
        onEdt(() -> menuItem("Server", "Disconnect").doClick());

        assertFalse(server.getWebStorage().isConnected());
        assertEquals(0, ((TreeNode) tree().getModel().getRoot()).getChildCount());
        // A fresh Settings reads the preferences again, so the entry must be gone from storage,
        // not only from the tree.
        assertEquals(0, new Settings().getAllStoredConnections().length);
    }

    // Browsing and directories

    @Test
    public void browseListsNamesSizesAndCommentsAndExpandsDirectories() throws Exception {
        // Only the photo gets a comment, so only its comment cell should show an icon.
        int photo = check.uploadFile(dir, localFile("photo.png", 1500));
        check.uploadFile(dir, localFile("notes.txt", 10));
        check.setFileComment(photo, "holiday");
        check.makeDirectory(check.makeDirectory(dir, "sub"), "below");

        DirectoryTreeNode node = openTestDirectory();
        FileTableModel table = table();
        assertEquals(2, table.getRowCount());
        // The listing order is not assumed; row is the photo's row and 1 - row the notes file's.
        int row = "photo.png".equals(table.getValueAt(0, 0)) ? 0 : 1;
        // 1500 bytes shows as "1.5 kB", and 10 bytes as "10 B".
        assertEquals("1.5 kB", table.getValueAt(row, 1));
        assertEquals("10 B", table.getValueAt(1 - row, 1));
        assertNotNull(icon(row, 0));
        assertNotNull(icon(row, 4));
        assertNull(icon(1 - row, 4));
        assertTrue(commentColumnFixed());

        // Expanding the test directory must also have loaded below under sub.
        onEdt(() -> tree().expandPath(pathOf(node)));
        assertNotNull(child(child(node, "sub"), "below"));
    }

    @Test
    public void createsADirectoryButNotOneWithAnEmptyName() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        // The empty name is answered like the real one, but it must create nothing, leaving one
        // child both in the tree and in storage.
        for (String name : new String[] { "Created", "" }) {
            CompletableFuture<Void> done = clickLater("Directory", "Create");
            answer(name, "OK");
            done.get();
        }
        assertNotNull(child(node, "Created"));
        assertEquals(1, node.getChildCount());
        assertNotNull(storedDirectory(dir, "Created"));
        assertEquals(1, check.listDirectories(dir).size());
    }

    @Test
    public void renamesADirectoryInPlaceButNeverTheRoot() throws Exception {
        int sub = check.makeDirectory(dir, "Old");
        DirectoryTreeNode node = child(openTestDirectory(), "Old");
        // The node's grandparent is the root directory "/", above the test directory.
        DirectoryTreeNode root = (DirectoryTreeNode) node.getParent().getParent();
        DirectoryTreeNode[] renamed = { node, root };
        String[] names = { "New", "Other" };
        for (int i = 0; i < renamed.length; i++) {
            String name = names[i];
            select(renamed[i]);
            // Rename starts in-place editing of the selected node; typing into the tree's editor
            // field and calling stopEditing commits the name.
            onEdt(() -> menuItem("Directory", "Rename").doClick());
            onEdt(() -> {
                find(tree(), JTextField.class).get(0).setText(name);
                tree().stopEditing();
            });
        }
        assertEquals("New", node.toString());
        assertEquals("New", check.getDirectoryInformation(sub).getName());
        // The root keeps both its shown name and its stored name "<root>".
        assertEquals("/", root.toString());
        assertEquals("<root>", check.getDirectoryInformation(check.getRootID()).getName());
    }

    @Test
    public void deletesADirectoryWithAllItHolds() throws Exception {
        int sub = check.makeDirectory(dir, "Doomed");
        // The file sits two levels down, so the delete must reach nested contents.
        check.uploadFile(check.makeDirectory(sub, "inner"), localFile("a.txt", 5));
        DirectoryTreeNode parent = openTestDirectory();
        select(child(parent, "Doomed"));
        CompletableFuture<Void> done = clickLater("Directory", "Delete");
        answer(null, "Yes");
        done.get();
        assertNull(child(parent, "Doomed"));
        assertTrue(check.listDirectories(dir).isEmpty());
        // getDirectoryInformation is expected to return null once the directory is gone.
        assertNull(check.getDirectoryInformation(sub));
        // Nothing is selected any more, so no directory action is offered.
        assertFalse(menuItem("Directory", "Create").isEnabled());
    }

    @Test
    public void reloadShowsWhatChangedElsewhere() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        // Changed through check, outside the window, so only Reload can show the changes.
        check.makeDirectory(dir, "Later");
        check.uploadFile(dir, localFile("later.txt", 3));
        onEdt(() -> menuItem("File", "Reload").doClick());
        assertNotNull(child(node, "Later"));
        assertEquals("later.txt", table().getValueAt(0, 0));
    }

    // Files

    @Test
    public void uploadsFilesAndFoldersWhichBecomeDirectories() throws Exception {
        DirectoryTreeNode node = openTestDirectory();
        File file = localFile("top.txt", 100);
        localFile("folder/inside.txt", 50);
        // A file and a folder are chosen together; the folder's file must land in a new directory
        // of the same name.
        File[] chosen = { file, new File(tmp.getRoot(), "folder") };
        transfer("Upload", chooser -> chooser.setSelectedFiles(chosen));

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
        openTestDirectory();
        // Both rows are selected before the chooser opens; the chooser only picks the destination
        // folder.
        selectRows(0, 1);
        File folder = tmp.newFolder("downloads");
        transfer("Download", chooser -> chooser.setSelectedFile(folder));

        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(folder, "one.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(two.toPath()), Files.readAllBytes(new File(folder, "two.txt").toPath()));

        // Both are there now: "All" at the first question overwrites the changed copy too.
        Files.write(new File(folder, "one.bin").toPath(), new byte[] { 1 });
        transfer("Download", chooser -> chooser.setSelectedFile(folder), "All");
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(new File(folder, "one.bin").toPath()));
    }

    @Test
    public void renamesAFileInTheTable() throws Exception {
        int file = check.uploadFile(dir, localFile("before.txt", 4));
        openTestDirectory();
        selectRows(0);
        onEdt(() -> menuItem("File", "Rename").doClick());
        FileTable view = frame.getFileTable();
        onEdt(() -> {
            ((JTextField) view.getEditorComponent()).setText("after.txt");
            view.getCellEditor().stopCellEditing();
        });
        assertEquals("after.txt", table().getValueAt(0, 0));
        assertEquals("after.txt", check.getFileInformation(file).getName());
    }

    @Test
    public void deletesTheSelectedFiles() throws Exception {
        check.uploadFile(dir, localFile("x.txt", 4));
        check.uploadFile(dir, localFile("y.txt", 4));
        check.uploadFile(dir, localFile("z.txt", 4));
        openTestDirectory();
        // The middle row is the one kept, whatever order the table lists the files in.
        String kept = (String) table().getValueAt(1, 0);
        selectRows(0, 2);
        CompletableFuture<Void> done = clickLater("File", "Delete");
        // The question counts the selected files.
        assertEquals("Do you really want to delete the selected 2 files?", answer(null, "Yes").getMessage());
        done.get();
        assertEquals(1, table().getRowCount());
        assertEquals(kept, table().getValueAt(0, 0));
        assertEquals(List.of(kept), storedFileNames(dir));
    }

    @Test
    public void setsAFileCommentThatShowsAfterReload() throws Exception {
        int file = check.uploadFile(dir, localFile("commented.txt", 4));
        openTestDirectory();
        selectRows(0);
        onEdt(() -> menuItem("File", "Comment").doClick());
        // Comment opens a frame that does not block, so the click runs with onEdt and the frame is
        // found afterwards.
        FileCommentFrame comment = showing(FileCommentFrame.class);
        onEdt(() -> {
            find(comment, JTextArea.class).get(0).setText("looked at");
            button(comment, "Set").doClick();
        });
        // Set closes the frame.
        assertFalse(comment.isDisplayable());
        assertEquals("looked at", check.getFileComment(file));
        onEdt(() -> menuItem("File", "Reload").doClick());
        // The comment flag comes from the listing, so it shows only after Reload.
        assertTrue(table().getFileInfo(0).getHasComment());
    }

    // About and exit

    @Test
    public void aboutShowsVersionCopyrightAndLicense() throws Exception {
        CompletableFuture<Void> done = clickLater("Help", "About");
        AboutDialog about = showing(AboutDialog.class);
        List<String> texts = new ArrayList<String>();
        // The AboutImage should prefer the logo resource's own size.
        BufferedImage logo = ImageIO.read(MainFrameJobsTest.class.getResource("/images/logo.jpg"));
        assertEquals(new Dimension(logo.getWidth(), logo.getHeight()),
                fromEdt(() -> find(about.getContentPane(), AboutImage.class).get(0).getPreferredSize()));
        // Texts are gathered on the event thread before Close disposes the dialog.
        onEdt(() -> {
            for (JTextArea area : find(about.getContentPane(), JTextArea.class)) {
                texts.add(area.getText().strip());
            }
            for (JLabel label : find(about.getContentPane(), JLabel.class)) {
                texts.add(label.getText());
            }
            button(about, "Close").doClick();
        });
        done.get();
        assertTrue(texts.contains("Version 1.0"));
        assertTrue(texts.contains(resourceText("/text/copyright.txt")));
        assertTrue(texts.contains(resourceText("/text/gpl-2.0.txt")));
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAsksFirstAndSavesTheConnectionsOnlyOnYes() throws Exception {
        // Connected but not saved, so the stored list starts empty.
        DirectoryTreeNode server = connectToTestDatabase();
        CompletableFuture<Void> done = clickLater("File", "Exit");
        // No keeps the window open and saves nothing.
        answer(null, "No");
        done.get();
        assertTrue(frame.isShowing());
        assertEquals(0, new Settings().getAllStoredConnections().length);

        // System.exit must not end the test JVM: refuse it, and allow everything else.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is granted, so the program runs as usual apart from the
            // refused exit.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CompletableFuture<Void> exit = clickLater("File", "Exit");
            answer(null, "Yes");
            // The refused exit throws inside the queued click, so the future fails with an
            // ExecutionException whose cause carries exit status 0.
            ExecutionException refused = assertThrows(ExecutionException.class, exit::get);
            assertEquals("exit 0", refused.getCause().getMessage());
        } finally {
            // Removed even if an assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        // Yes saved the connection before the exit was attempted.
        JWebStorageInterface[] stored = new Settings().getAllStoredConnections();
        assertEquals(1, stored.length);
        assertEquals(server.getWebStorage().toString(), stored[0].toString());
    }
}
