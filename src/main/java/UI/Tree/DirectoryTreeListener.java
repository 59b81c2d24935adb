package UI.Tree;

import UI.ActionHolder;
import UI.Dialog.PasswordDialog;
import UI.Table.FileTableModel;

import ch.renrinia.JWS.Exception.JWSException;

import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Listener handling tree selection and expansion events. Gets executed if an element is selected/deselected
 * or about to be expanded.
 *
 */
final public class DirectoryTreeListener implements TreeSelectionListener, TreeWillExpandListener {
	
	/** Constructor
	 * @param actionHolder ActionHolder holding all Actions the program uses
	 */
	public DirectoryTreeListener(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// A cleared selection reports the path it removed. It is handled as the root, which
		// disables the directory actions and empties the file table.
		TreePath tp = e.getNewLeadSelectionPath();
		if (tp == null) tp = new TreePath(((JTree) e.getSource()).getModel().getRoot());
		DirectoryTreeNode dtn = (DirectoryTreeNode) tp.getLastPathComponent();
		// Directory actions are enabled only while a DIRECTORY node is selected.
		if (dtn.getNodetype() != DirectoryTreeNode.Type.DIRECTORY) {
			actionHolder.getActionCreateDirectory().setEnabled(false);
			actionHolder.getActionRenameDirectory().setEnabled(false);
			actionHolder.getActionDeleteDirectory().setEnabled(false);
			actionHolder.getActionUpload().setEnabled(false);
		}
		else {
			actionHolder.getActionCreateDirectory().setEnabled(true);
			actionHolder.getActionRenameDirectory().setEnabled(true);
			actionHolder.getActionDeleteDirectory().setEnabled(true);
			actionHolder.getActionUpload().setEnabled(true);
		}
		try {
			// check if it is a server that needs authentication
			if (dtn.getNodetype() == DirectoryTreeNode.Type.SERVER
					&& !dtn.isServerConnected() ) {
				PasswordDialog pwdia = new PasswordDialog(actionHolder.getMainFrame(), true);
				pwdia.setVisible(true);
				// Cancelling the password dialog returns before the file table is reloaded.
				if (pwdia.isCanceled()) return;
				dtn.connectServer(pwdia.getPassword());
			}
			// read all files on the new selected directory to the table
			FileTableModel ftm = (FileTableModel) actionHolder.getMainFrame().getFileTable().getModel();
			// Runs for every selection, including the root and server nodes.
			ftm.readFiles(tp);
		} catch (JWSException ex) {
			JOptionPane.showMessageDialog(actionHolder.getMainFrame(), ex.toString(), "Error Message",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		TreePath tp = event.getPath();
		try {
			// read the subdirectories of the expanded node and of each of its children
			DirectoryTreeNode node = (DirectoryTreeNode) tp.getLastPathComponent();
			if (node.getNodetype() == DirectoryTreeNode.Type.DIRECTORY) {
				// Reading each child's subdirectories too lets the tree tell whether a child can
				// be expanded before it is opened.
				node.readSubDirs();
				Enumeration en = node.children();
				while (en.hasMoreElements()) {
					DirectoryTreeNode tmpnode = (DirectoryTreeNode) en.nextElement();
					tmpnode.readSubDirs();
				}
			}
		} catch (JWSException ex) {
			JOptionPane.showMessageDialog(actionHolder.getMainFrame(), ex.toString(), "Error Message",
					JOptionPane.ERROR_MESSAGE);
			// The veto keeps the node collapsed after a failed read.
			throw new ExpandVetoException(event);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	}

	private ActionHolder actionHolder = null;
	
}
