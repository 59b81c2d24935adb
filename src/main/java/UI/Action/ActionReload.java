package UI.Action;

import UI.MainFrame;
import UI.Table.FileTableModel;

import ch.renrinia.JWS.Exception.JWSException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Action which reloads the contents of the
 * current directory.
 *
 */
public class ActionReload extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	public ActionReload(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		putValue(Action.NAME, "Reload");
		putValue(Action.SHORT_DESCRIPTION, "Reload the contents from the server");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5,0));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_R);
		putValue("ActionCommandKey","reload");

	} // End of ActionReload
	
	public void actionPerformed(ActionEvent e) {
		// Reload Directory Tree
		mainFrame.getDirectoryTree().reloadSelectedDirectory();
		// The tree is reloaded first, so the selection path read below reflects the reloaded tree.
		FileTableModel ftm = (FileTableModel)mainFrame.getFileTable().getModel();
		// Cleared before the null check, so with no selected directory the table stays empty.
		ftm.clear();
		// Reload File Table
		TreePath tp = mainFrame.getDirectoryTree().getSelectionPath();
		if(tp == null) return;
		try {
		    // Fills the table for the selected directory. A JWSException is shown with its full
		    // text.
		    ftm.readFiles(tp);
		} catch (JWSException ex){
			JOptionPane.showMessageDialog(mainFrame, ex.toString(), "Error Message", JOptionPane.ERROR_MESSAGE);
		}
	} // End of actionPerformed
} // End of ActionReload
