/*
 * Models one node of a Swing tree that shows storage servers and their directory hierarchies, and
 * the node also serves as the enumeration over its own children. A top-level node holds server
 * nodes. Connecting a server node adds a "/" child for the storage root and loads its
 * subdirectories, and each directory node loads its children on the first readSubDirs call. The
 * storage reference is shared down the tree: add, insert and setParent copy the parent's reference
 * into the child, so directory nodes reach the server through it. Directory edits go to the server
 * first and change the node only after that call succeeds.
 */
package UI.Tree;

import Misc.Settings;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWSDirectoryInfo;
import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Implements all necessary methods to use a TreeModel.
 */
public final class DirectoryTreeNode implements MutableTreeNode, Enumeration<DirectoryTreeNode> {

    /**
     * The nodetype can be one of:
     * TOPLEVEL: The list of servers
     * SERVER: One webstorage
     * DIRECTORY: A directory on a webstorage
     */
    public enum Type {
        TOPLEVEL,
        SERVER,
        DIRECTORY
    }

    /**
     * Set once by the constructor, and it decides which operations act: connection methods need
     * SERVER, while file listing, delete and label rename need DIRECTORY.
     */
    private Type nodetype;

    /**
     * Constructor for the toplevel node, based on the name.
     */
    public DirectoryTreeNode(String name) {
        nodetype = Type.TOPLEVEL;
        nodename = name;
    }

    /**
     * Constructor if the new node is a connection.
     */
    public DirectoryTreeNode(JWebStorageInterface webstorage) {
        nodetype = DirectoryTreeNode.Type.SERVER;
        this.webstorage = webstorage;
    }

    /**
     * Constructor if the new node is a directory.
     */
    public DirectoryTreeNode(int dir_id, String name) {
        nodetype = DirectoryTreeNode.Type.DIRECTORY;
        directory_id = dir_id;
        nodename = name;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        // Negative or too large indices give null instead of throwing.
        if (children.isEmpty() || childIndex > children.size() - 1 || childIndex < 0) {
            return null;
        }

        return children.elementAt(childIndex);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        // True for any node with no loaded children, including a directory whose subdirectories
        // have not been read yet, so this reflects loaded state rather than the server.
        if (children.size() == 0) {
            return true;
        }

        return false;
    }

    @Override
    public Enumeration children() {
        // Resets one shared cursor and returns this node, so two enumerations over the same node
        // share one position, and starting a new one restarts the other.
        enumindex = 0;
        return this;
    }

    @Override
    public boolean hasMoreElements() {
        if (enumindex < children.size()) {
            return true;
        }

        return false;
    }

    @Override
    public DirectoryTreeNode nextElement() {
        // Advances first and then reads the previous slot; calling past the end makes Vector.get
        // throw ArrayIndexOutOfBoundsException.
        enumindex++;
        return children.get(enumindex - 1);
    }

    @Override
    public void remove(int index) {
        // An invalid index is ignored silently.
        if (index < 0 || index > (children.size() - 1)) {
            return;
        }

        DirectoryTreeNode child = children.get(index);
        child.removeAllChildren();
        children.remove(index);
    }

    @Override
    public void remove(MutableTreeNode node) {
        if (children.remove(node)) {
            // The cast only runs after a successful removal, and the vector holds only
            // DirectoryTreeNode objects, so node is one.
            DirectoryTreeNode dtnode =(DirectoryTreeNode)node;
            dtnode.removeAllChildren();
        }
    }

    @Override
    public void setUserObject(Object object) {
        // Writes an edited label back to the server, but only for a String on a DIRECTORY node
        // with a real id that is not the "/" root; anything else is ignored.
        if ((!(object instanceof String)) || nodetype != Type.DIRECTORY || directory_id == -1 || nodename.equals("/")) {
            return;
        }

        try {
            // The server rename runs first, and nodename changes only if it succeeds; a failure
            // shows a dialog instead of propagating.
            webstorage.renameDirectory(directory_id, (String)object);
            nodename = (String)object;
        } catch (JWSException ex) {
            JOptionPane.showMessageDialog(null, "Error renaming directory: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void removeFromParent() {
        if (parent == null) {
            return;
        }

        // The parent's remove(MutableTreeNode) also clears this node's own subtree.
        parent.remove(this);
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        if (newParent == null) {
            return;
        }

        if (!(newParent instanceof DirectoryTreeNode)) {
            return;
        }
        parent = (DirectoryTreeNode)newParent;

        // The reference is copied only when the parent has one, so a top-level parent, which has
        // none, never overwrites an existing reference with null.
        if (((DirectoryTreeNode)newParent).webstorage != null) {
            webstorage = ((DirectoryTreeNode)newParent).webstorage;
        }
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        // Positions 0 to size are accepted; an index equal to the child count appends.
        if (child == null || index < 0 || index > children.size()) {
            return;
        }

        // The cast makes inserting any other MutableTreeNode throw ClassCastException.
        children.insertElementAt((DirectoryTreeNode)child, index);
        child.setParent(this);

        if (webstorage != null) {
            ((DirectoryTreeNode)child).webstorage = webstorage;
        }
    }

    @Override
    public String toString() {
        switch (nodetype) {
            case TOPLEVEL:
                return nodename;
            case SERVER:
                // The label is user@host:db, e.g. user "u", host "h", database "d" gives "u@h:d".
                JWSConnInfo conninfo = webstorage.getConnInfo();
                return conninfo.getUname() + "@" +
                       conninfo.getHost() + ":" +
                       conninfo.getDb();
            case DIRECTORY:
                return nodename;
        }

        // Not reached for any of the three node types, since every constructor sets nodetype.
        return "What do you want?";
    }

    /**
     * Adds a DirectoryTreeNode as a child of this.
     */
    public void add(DirectoryTreeNode dtn) {
        if (dtn == null) {
            return;
        }

        children.add(dtn);
        dtn.setParent(this);
        if (webstorage != null) {
            dtn.webstorage = this.webstorage;
        }
    }

    public void readSubDirs() throws JWSException {
        // Any existing child marks the list as loaded, so later calls never refetch; call
        // removeAllChildren first to reload.
        if (children.size() > 0) {
            return;
        }

        if (webstorage == null) {
            return;
        }

        // A null result leaves the node with no children.
        LinkedList<JWSDirectoryInfo> ls = webstorage.listDirectories(directory_id);

        if (ls != null) {
            for (JWSDirectoryInfo di : ls) {
                DirectoryTreeNode node = new DirectoryTreeNode(di.getId(), di.getName());
                children.add(node);
                // setParent passes the storage reference down, so the new node can later load its
                // own children.
                node.setParent(this);
            }
        }
    }

    /**
     * Get the files in this directory. Returns null when not a DIRECTORY
     * or no connection.
     */
    public LinkedList<JWSFileInfo> getFiles() throws JWSException {
        if (nodetype != Type.DIRECTORY || webstorage == null) {
            return null;
        }

        return webstorage.listFiles(directory_id);
    }

    public Type getNodetype() {
        return nodetype;
    }

    /**
     * Recursively removes all child nodes from the tree.
     */
    public void removeAllChildren() {
        // Depth-first: grandchildren are cleared before this vector is emptied.
        for (DirectoryTreeNode cdtn : children){
            cdtn.removeAllChildren();
        }
        children.clear();
    }

    public void deleteDirectory() throws JWSException {
        if (nodetype != Type.DIRECTORY) {
            return;
        }

        // If the server call throws, the node stays in the tree.
        webstorage.deleteDirectory(directory_id);

        removeFromParent();
    }

    public void renameDirectory(String newname) throws JWSException {
        // Unlike setUserObject, this changes only the server; nodename and the shown label stay as
        // they were.
        webstorage.renameDirectory(directory_id, newname);
    }

    /**
     * Creates a new directory under the current entry.
     */
    public DirectoryTreeNode createDirectory(String name) throws JWSException {
        // The server's new id becomes the child's directory id, and the node is added only after
        // creation succeeds.
        int newid = webstorage.makeDirectory(directory_id, name);
        DirectoryTreeNode newchild = new DirectoryTreeNode(newid, name);
        this.add(newchild);

        return newchild;
    }

    public void uploadFile(File file) throws JWSException {
        // The id returned by uploadFile is discarded.
        webstorage.uploadFile(directory_id, file);
    }

    public boolean isServerConnected() {
        if (webstorage == null) {
            return false;
        }

        return webstorage.isConnected();
    }

    public JWebStorageInterface getWebStorage() {
        return webstorage;
    }

    public void setConnection(JWSConnInfo conninfo) throws JWSException {
        // Only a SERVER node without storage gets one, so an existing connection is never
        // replaced.
        if (webstorage != null || nodetype != Type.SERVER) return;
        webstorage = new JWebStoragePG(conninfo);
    }

    public void connectServer(char[] password) throws JWSException {
        // Returning when already connected keeps repeated calls from adding a second "/" node.
        if (nodetype != Type.SERVER || webstorage == null || webstorage.isConnected()) {
            return;
        }

        webstorage.doConnect(password);
        // The name "/" is what setUserObject checks to refuse renaming the root.
        DirectoryTreeNode dtn = new DirectoryTreeNode(webstorage.getRootID(), "/");
        this.add(dtn);
        // Must follow add: the new node gets its storage reference only from add, and without it
        // readSubDirs would return empty.
        dtn.readSubDirs();
    }

    /**
     * Saves this connection to the preferences.
     */
    public void saveConnection() throws BackingStoreException {
        if (nodetype != Type.SERVER || webstorage == null) {
            return;
        }

        // Persistence goes through Settings; a preferences BackingStoreException propagates to the
        // caller.
        Settings settings = new Settings();
        settings.storeJWebStorage(webstorage);
    }

    /**
     * Removes this connection from the preferences.
     */
    public void removeConnection() throws BackingStoreException {
        if (nodetype != Type.SERVER || webstorage == null) {
            return;
        }

        Settings settings = new Settings();
        settings.removeJWebStorage(webstorage);
    }

    /**
     * Null for SERVER nodes, whose label comes from the connection info.
     */
    String nodename = null;
    /**
     * A value of -1 means no server directory, as on top-level and server nodes.
     */
    private int directory_id = -1;
    private JWebStorageInterface webstorage = null;
    private DirectoryTreeNode parent = null;
    private Vector<DirectoryTreeNode> children = new Vector<DirectoryTreeNode>();
    
    // for the Enumeration interface:
    private int enumindex;    
}
