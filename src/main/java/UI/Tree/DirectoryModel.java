package UI.Tree;

import ch.renrinia.JWS.Exception.JWSException;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Swing TreeModel over DirectoryTreeNode objects. Each mutating method changes the nodes first and
 * then fires the matching event, so attached JTrees redraw from the updated state. Every node
 * argument is cast to DirectoryTreeNode, so any other node type throws ClassCastException.
 */
final public class DirectoryModel implements TreeModel {

	public DirectoryModel(DirectoryTreeNode rootnode) {
		this.rootnode = rootnode;
	}

	@Override
	public Object getRoot() {
		return rootnode;
	}

	/**
	 * Determines if the given node is a leaf (no childs).
	 * @param node Node to check
	 * @return True if the given node has no childs, otherwise false
	 */
	@Override
	public boolean isLeaf(Object node) {
		// A null node is reported as not a leaf.
		if (node == null) return false;
		DirectoryTreeNode dtn = (DirectoryTreeNode)node;
		return dtn.isLeaf();
	}
	
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.addElement(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.removeElement(l);
	}

	/**
	 * Returns a child of the given parent at a given index.
	 * @param parent Parent to check for childs
	 * @param index Index of desired child
	 * @return The child at the given index
	 */
	@Override
	public Object getChild(Object parent, int index) {
		DirectoryTreeNode pdtn = (DirectoryTreeNode)parent;
		return pdtn.getChildAt(index);
	}

	/**
	 * Get the number of childs of the given parent.
	 * @param parent Parent to get childcount of
	 * @return The child count of the given parent, or -1 if parent is null
	 */
	@Override
	public int getChildCount(Object parent) {
		if (parent == null) return -1;
		DirectoryTreeNode pdtn = (DirectoryTreeNode)parent;
		return pdtn.getChildCount();
	}

	/**
	 * Determines the index of child in parent.
	 * @param parent The parent containing child
	 * @param child The child
	 * @return Index of child in parent, or -1 if parent or child is null
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) return -1;
		DirectoryTreeNode pdtn = (DirectoryTreeNode)parent;
		DirectoryTreeNode cdtn = (DirectoryTreeNode)child;
		return pdtn.getIndex(cdtn);
	}

	/**
	 * Will be called if data has been changed. Sets the new value on the node and notifies the listeners.
	 * @param path Path to the changed element
	 * @param newValue New value
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// A null path or value is ignored and no event is fired.
		if (path == null || newValue == null) return;
		
		DirectoryTreeNode node = (DirectoryTreeNode) path.getLastPathComponent();
		DirectoryTreeNode parentnode = (DirectoryTreeNode)node.getParent();
		
		node.setUserObject(newValue);
		
		// A TreeModelEvent names the parent path plus each child's index and the child itself. The
		// event is therefore built from the parent's point of view.
		int childindex[] = { parentnode.getIndex(node) };
		Object changedobject[] = { node };
		
		// The event path is the parent's path, not the changed node's, because the indices are
		// relative to the parent.
		fireTreeNodesChanged(this, path.getParentPath(), childindex, changedobject);
	}
	
	/**
	 * Add a node as child of a given parent node.
	 * @param parent Parent node
	 * @param child Child node
	 */
	public void addNode(DirectoryTreeNode parent, DirectoryTreeNode child) {
		if (parent == null || child == null) return;
				
		parent.add(child);
		
		// The index is read after the add so that it reflects where the child actually landed.
		int childindex[] = { parent.getIndex(child) };
		Object childo[] = { child };
		
		fireTreeNodesInserted(this, getPath(parent), childindex, childo);
	}
	
	public void removeNode(Object node) {
		if (node == null) return;
		
		DirectoryTreeNode cdtn = (DirectoryTreeNode)node;
		DirectoryTreeNode pdtn = (DirectoryTreeNode)cdtn.getParent();
		// The index is captured before removal. The event must carry the position the child had
		// while it was still attached.
		int childindex[] = { pdtn.getIndex(cdtn) };
		Object child[] = { node };

		pdtn.remove(cdtn);
		
		fireTreeNodesRemoved(this, getPath(pdtn), childindex, child);
	}

	/**
	 * Tell the JTree, that the given nodes were changed (e.g. changed name).
	 * @param parent Parent node of changed nodes
	 * @param childIndices Valid indices of changed children
	 */
	public void nodesChanged(DirectoryTreeNode parent, int childIndices[]) {
		if (parent == null || childIndices == null) return;
		if (childIndices.length == 0) return;

		// If any index yields no child, the method returns without firing, so listeners get all of
		// the changes or none.
		Object objects[] = new Object[childIndices.length];
		int counter = 0;
		for (int index : childIndices) {
			objects[counter] = parent.getChildAt(index);
			if (objects[counter] == null) return;
			counter++;
		}
		fireTreeNodesChanged(this, getPath(parent), childIndices, objects);
	}
	
	/**
	 * Tell the JTree, that a node's structure got changed and so it must be rebuilt.
	 * @param parent Top most parent to rebuild
	 */
	public void structureChanged(DirectoryTreeNode parent) {
		if (parent == null) return;
		
		fireTreeStructureChanged(this, getPath(parent));
	}
	
	/**
	 * Delete a directory and its contents
	 * @param node Directory node to remove
	 * @throws JWSException if there was a problem deleting the directory
	 */
	public void deleteDirectory(DirectoryTreeNode node) throws JWSException {
		DirectoryTreeNode pdtn = (DirectoryTreeNode)node.getParent();
		// The index is taken before the delete for the same reason as in removeNode. If
		// deleteDirectory throws, no event is fired.
		int childindex[] = { pdtn.getIndex(node) };
		Object child[] = { node };
		
		node.deleteDirectory();
		
		fireTreeNodesRemoved(this, getPath(pdtn), childindex, child);
	}
	
	/**
	 * Create a new directory on the currently selected path.
	 * @param node Parent node of new directory
	 * @param name Name of new directory
	 * @return The new DirectoryTreeNode
	 * @throws JWSException if the directory could not be created
	 */
	public DirectoryTreeNode createDirectory(DirectoryTreeNode node, String name) throws JWSException {
		if (node == null || name == null) return null;
		if (name.isEmpty()) return null;
		
		DirectoryTreeNode newnode = node.createDirectory(name);
		
		// The index is looked up after creation so the inserted event matches the child's real
		// position.
		int childindex[] = { node.getIndex(newnode) };
		Object child[] = { newnode };
		
		fireTreeNodesInserted(this, getPath(node), childindex, child);
		
		return newnode;
	}
	
	/**
	 * Rename a directory
	 * @param node Directory node to rename
	 * @param name New name of directory node
	 * @throws JWSException if the renaming fails
	 */
	public void renameDirectory(DirectoryTreeNode node, String name) throws JWSException {
		if (node == null || name == null) return;
		if (name.isEmpty()) return;
		
		DirectoryTreeNode pdtn = (DirectoryTreeNode)node.getParent();
		
		// The rename runs before the event. If it throws JWSException, listeners are not told and
		// the tree keeps the old name.
		node.renameDirectory(name);
		
		int childindex[] = { pdtn.getIndex(node) };
		Object child[] = { node };
		
		fireTreeNodesChanged(this, getPath(pdtn), childindex, child);
	}
	
	/**
	 * Reload the subdirectories of a node
	 * @param node Node to reload
	 * @throws JWSException if the subdirectories could not be read
	 */
	public void reloadDirectory(DirectoryTreeNode node) throws JWSException {
		if (node == null) return;
		
		// Two phases: announce the removal of every old child, then re-read and announce every new
		// child. For example, 3 old children fire removed {0,1,2}, then 2 new ones fire inserted
		// {0,1}.
		ArrayList<Object> children_list = new ArrayList<>();
		ArrayList<Integer> childIndices_list = new ArrayList<>();
		Object children_affected[];
		int childIndices[];

		int index = 0;
		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			// Indices are consecutive from 0 because the enumeration walks the children in order.
			childIndices_list.add(index);
			children_list.add(children.nextElement());
			index++;
		}
		childIndices = new int[childIndices_list.size()];
		for (int i = 0; i < childIndices_list.size(); i++) childIndices[i] = childIndices_list.get(i);
		children_affected = children_list.toArray();

		// The removal event fires after removeAllChildren, but with the indices and children
		// collected beforehand.
		node.removeAllChildren();
		fireTreeNodesRemoved(this, getPath(node), childIndices, children_affected);
		
		children_list.clear();
		childIndices_list.clear();
		index = 0;
		
		// If readSubDirs throws, the node stays empty and the removal has already been announced.
		node.readSubDirs();
		children = node.children();
		while (children.hasMoreElements()) {
			childIndices_list.add(index);
			children_list.add(children.nextElement());
			index++;
		}
		
		childIndices = new int[childIndices_list.size()];
		for (int i = 0; i < childIndices_list.size(); i++) childIndices[i] = childIndices_list.get(i);
		children_affected = new Object[0];
		children_affected = children_list.toArray(children_affected);
		
		fireTreeNodesInserted(this, getPath(node), childIndices, children_affected);
	}
	
	/** Uploads a file to a given directory
	 * @param node The directory node to upload to
	 * @param file The file that will be uploaded
	 * @throws JWSException if there was a problem uploading the file
	 */
	public void uploadFile(DirectoryTreeNode node, File file) throws JWSException {
		if (node == null) return;
		if (file == null) return;
		// Only regular files are uploaded. Directories and nonexistent paths return silently.
		if (!file.isFile()) return;
		
		node.uploadFile(file);
	}
	
	/**
	 * Builds the root-first node array an event needs by walking up the parents and inserting each
	 * at the front. For C under B under root A, the result is [A, B, C]. Returns null for null.
	 */
	private Object[] getPath(DirectoryTreeNode treenode) {
		if (treenode == null) return null;
		ArrayList<Object> retval = new ArrayList<>();
		retval.add(0, treenode);
		while (treenode.getParent() != null) {
			treenode = (DirectoryTreeNode)treenode.getParent();
			retval.add(0, treenode);
		}
		retval.trimToSize();
		return retval.toArray();
	}
	
	private void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children ) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener tml : treeModelListeners) tml.treeNodesChanged(event);
	}
	
	/**
	 * TreePath overload, used by valueForPathChanged, which already holds a TreePath.
	 */
	private void fireTreeNodesChanged(Object source, TreePath path, int[] childIndices, Object[] children ) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener tml : treeModelListeners) tml.treeNodesChanged(event);
	}
	
	private void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener tml : treeModelListeners) tml.treeNodesInserted(event);
		
	}
	
	private void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener tml : treeModelListeners) tml.treeNodesRemoved(event);
	}
	
	private void fireTreeStructureChanged(Object source, Object[] path) {
        TreeModelEvent event = new TreeModelEvent(source, path);
        for (TreeModelListener tml : treeModelListeners) tml.treeStructureChanged(event);
	}
	
	private Vector<TreeModelListener> treeModelListeners = new Vector<>();
	private DirectoryTreeNode rootnode;
	
}
