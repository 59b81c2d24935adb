package UI.Action;

import UI.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Triggers the editing of the currently
 * selected Directory in the Directory Browser.
 *
 */
public class ActionRenameDirectory extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructs a rename directory action.
	 */
	public ActionRenameDirectory(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Starts disabled, and this class never enables itself.
		this.setEnabled(false);
		putValue(Action.NAME, "Rename");
		putValue(Action.SHORT_DESCRIPTION, "Rename Directory");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_R);
		putValue("ActionCommandKey","renamedirectory");
	}
	
	public void actionPerformed(ActionEvent e) {
		TreePath tp = mainFrame.getDirectoryTree().getSelectionPath();
		// Without a selection there is nothing to rename.
		if(tp == null) return;
		// Only starts in-place editing. The rename happens when the tree's editor commits the new
		// name.
		mainFrame.getDirectoryTree().startEditingAtPath(tp);
	}

}
