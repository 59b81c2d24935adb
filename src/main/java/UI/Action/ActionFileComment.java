/*
 * Opens a FileCommentFrame for the file selected in the table. It passes the frame the web storage
 * of the directory selected in the tree and that file's id. The action starts disabled.
 */
package UI.Action;

import UI.FileCommentFrame;
import UI.MainFrame;
import UI.Table.FileTableModel;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.JWSFileInfo;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Gets called, when the File | Comment option is
 * selected.
 *
 */
public class ActionFileComment extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	public ActionFileComment(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Disabled at construction; this class never enables it.
		this.setEnabled(false);
		putValue(Action.NAME,"Comment");
		putValue(Action.SHORT_DESCRIPTION, "View/edit the file comment");
		// The accelerator is Ctrl+T.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T,InputEvent.CTRL_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_C);
		putValue("ActionCommandKey","filecomment");
	} // End of Constructor
	
	public void actionPerformed(ActionEvent e) {
		// The early return means getSelectedRow below never yields -1.
		if(mainFrame.getFileTable().getSelectedRowCount()<1)return;
		// Retrieving the selected file
		FileTableModel ftm = (FileTableModel)mainFrame.getFileTable().getModel();
		// With several rows selected, getSelectedRow returns the lowest index, so only that file's
		// comment is opened.
		JWSFileInfo fi = ftm.getFileInfo(mainFrame.getFileTable().getSelectedRow());
		TreePath tp = mainFrame.getDirectoryTree().getSelectionPath();
		// The storage connection comes from the directory node selected in the tree, not from the
		// file entry.
		DirectoryTreeNode dtn = (DirectoryTreeNode)tp.getLastPathComponent();
		// Calling Frame
		if(fi != null){
			// Reached only when the model returned file info for the row; the frame gets just the
			// file's id, not the info object.
			new FileCommentFrame(mainFrame,dtn.getWebStorage(),fi.getId()).setVisible(true);
		}
	} // End of actionPerformed
} // End of ActionFileComment
