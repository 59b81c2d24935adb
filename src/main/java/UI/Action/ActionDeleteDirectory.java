package UI.Action;

import UI.MainFrame;
import UI.Tree.DirectoryTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Gets called when the user clicks the Delete action
 * from the menu Directory, to remove a Directory from
 * the WebStorage.
 *
 */
public class ActionDeleteDirectory extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructs a delete directory action.
	 */
	public ActionDeleteDirectory(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Starts disabled, and this class never enables itself.
		this.setEnabled(false);
		putValue(Action.NAME, "Delete");
		putValue(Action.SHORT_DESCRIPTION, "Delete the currently selected directory");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D,
                ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_R);
		putValue("ActionCommandKey","deletedirectory");
	}
	
	public void actionPerformed(ActionEvent e) {
		// Precondition: a directory is selected in the tree, and the last component of its path is
		// a DirectoryTreeNode.
		DirectoryTreeNode dtn = (DirectoryTreeNode)mainFrame.getDirectoryTree().getSelectionPath().getLastPathComponent();
		int retval = JOptionPane.showConfirmDialog(mainFrame, "Are you sure you really want to delete the directory\n"+
				dtn.toString()+"?", "Question", JOptionPane.YES_NO_OPTION);
		// Only an explicit Yes deletes. No, or closing the dialog, keeps the directory.
		if(retval == JOptionPane.YES_OPTION){
			// The confirm dialog is modal, so the selection deleted here is the node named in the
			// prompt.
			mainFrame.getDirectoryTree().deleteSelectedDirectory();
		}
	}

}
