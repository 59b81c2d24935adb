/*
 * Shows a named root whose children are web storage connections, each able to hold a "/" directory
 * node with subdirectories below it. Edits go through the DirectoryModel, which changes the nodes
 * and fires the tree events, while selection and expansion go to a DirectoryTreeListener built
 * from the same ActionHolder. Each public action reads the single selected path, skips anything
 * that is not the expected node type, and shows failures in an error dialog instead of throwing.
 */
package UI.Tree;

import Misc.Settings;

import UI.ActionHolder;
import UI.Menu.DirectoryTreePopupMenu;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.JWebStorageInterface;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class DirectoryTree extends JTree {

	public DirectoryTree(String name, ActionHolder actionHolder) {
		super();
		setEditable(true);
		setLargeModel(true);
		setShowsRootHandles(true);
		
		DefaultTreeCellRenderer dcr = (DefaultTreeCellRenderer) getCellRenderer();
		// Leaf nodes get the open-folder icon, so a directory with no subdirectories read yet is
		// drawn like the other folders.
		dcr.setLeafIcon(dcr.getDefaultOpenIcon());
		
		DirectoryTreeNode rootnode = new DirectoryTreeNode(name);
		model = new DirectoryModel(rootnode);
		setModel(model);
		// Single selection keeps getSelectionPath the one target of every action below.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		dtl = new DirectoryTreeListener(actionHolder);
		addTreeSelectionListener(dtl);
		// One listener serves both roles: it updates actions and the file table on selection, and
		// it reads subdirectories before a node expands.
		addTreeWillExpandListener(dtl);
		
		directoryTreePopup = new DirectoryTreePopupMenu(actionHolder);
		addMouseListener(new PopupListener());
		
		// read all stored connections from Settings
		try {
			Settings settings = new Settings();
			JWebStorageInterface wsa[] = settings.getAllStoredConnections();
			// Stored connections are added straight to the root node and not through the model, so
			// no insert events are fired; here they get no "/" child, unlike connections from
			// addConnection.
			for (JWebStorageInterface ws : wsa) {
				DirectoryTreeNode servernode = new DirectoryTreeNode(ws);
				rootnode.add(servernode);
			}
			
		} catch (BackingStoreException ex) {
			// If reading settings fails partway, the nodes already added stay in the tree.
			JOptionPane.showMessageDialog(this, "Error reading settings: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Adds a newly connected WebServer to the JTree
	 * @param webstorage The JWebStorage instance to the new Server
	 * @throws JWSException if the connection could not be established
	 */
	public void addConnection(JWebStorageInterface webstorage) throws JWSException {
		DirectoryTreeNode root = (DirectoryTreeNode)model.getRoot();
		DirectoryTreeNode connode = new DirectoryTreeNode(webstorage);
		// The connection node must be inserted before its "/" child, because addNode builds the
		// event path by walking up through parents to the root.
		model.addNode(root, connode);
		DirectoryTreeNode rootdir = new DirectoryTreeNode(webstorage.getRootID(), "/");
		model.addNode(connode, rootdir);
		// Subdirectories are read after both inserts, so if this throws, both nodes stay in the
		// tree.
		rootdir.readSubDirs();
	}
	
	/**
	 * Remove the currently selected connection from the JTree and from Settings
	 */
	public void removeCurrentConnection() {
		TreePath currpath = getSelectionPath();
		if (currpath == null) return;
		// Index 1 of any path below the root is its server node, so selecting a deep directory
		// still removes its whole connection; a count of 1 means the root itself.
		if (currpath.getPathCount() < 2) return;
		
		DirectoryTreeNode servernode = (DirectoryTreeNode)currpath.getPathComponent(1);
		
		try {
			servernode.removeConnection();
		}
		catch (BackingStoreException ex) {
			JOptionPane.showMessageDialog(this, "Error removing connection from preferences: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// In finally, so the node leaves the tree even when removing it from the preferences
			// fails; the disconnect is tried afterwards either way.
			model.removeNode(servernode);
		}
		try {
			servernode.getWebStorage().doDisconnect();
		}
		catch (JWSException ex) {
			JOptionPane.showMessageDialog(this, "Error disconnecting: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Deletes the currently selected directory.
	 */
	public void deleteSelectedDirectory() {
		TreePath tp = getSelectionPath();
		if (tp == null) return;
		DirectoryTreeNode dtn = (DirectoryTreeNode) tp.getLastPathComponent();
		// Server and root nodes are ignored; only directories can be deleted.
		if (dtn.getNodetype() != DirectoryTreeNode.Type.DIRECTORY) return;
		
		try {
			model.deleteDirectory(dtn);
		}
		catch (JWSException ex) {
			JOptionPane.showMessageDialog(this, "Error deleting directory: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Creates a new directory on the currently selected directory.
	 * @param name Name of new directory
	 */
	public void createNewDirectory(String name) {
		TreePath tp = getSelectionPath();
		if (tp == null) return;
		DirectoryTreeNode dtn = (DirectoryTreeNode) tp.getLastPathComponent();
		if (dtn.getNodetype() != DirectoryTreeNode.Type.DIRECTORY) return;
		
		try {
			model.createDirectory(dtn, name);
		}
		catch (JWSException ex) {
			JOptionPane.showMessageDialog(this, "Error creating directory: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Reloads the subdirectories of the currently selected directory */
	public void reloadSelectedDirectory() {
		TreePath tp = getSelectionPath();
		if (tp == null) return;
		DirectoryTreeNode dtn = (DirectoryTreeNode) tp.getLastPathComponent();
		if (dtn.getNodetype() != DirectoryTreeNode.Type.DIRECTORY) return;
		
		try {
			model.reloadDirectory(dtn);
		}
		catch (JWSException ex) {
			JOptionPane.showMessageDialog(this, "Error reloading directory: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Saves all connections in JTree to preferences */
	public void saveSettings() {
		try {
			DirectoryTreeNode toplevelnode = (DirectoryTreeNode)model.getRoot();
			Enumeration children = toplevelnode.children();
			
			while (children.hasMoreElements()) {
				DirectoryTreeNode child = (DirectoryTreeNode)children.nextElement();
				// Each top-level child saves its own connection; the first BackingStoreException
				// stops the ones after it.
				child.saveConnection();
			}
		} catch (BackingStoreException ex) {
			JOptionPane.showMessageDialog(this, "Error saving settings: " + ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}
		private void maybeShowPopup(MouseEvent e) {
			// Both press and release are checked because platforms differ on which event is the
			// popup trigger.
			if (e.isPopupTrigger()) {
				directoryTreePopup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	
	private DirectoryModel model = null;
	private DirectoryTreeListener dtl = null;
	private DirectoryTreePopupMenu directoryTreePopup = null;

}
