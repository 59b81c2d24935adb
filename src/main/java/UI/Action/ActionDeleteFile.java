/*
 * Deletes the rows selected in the main frame's file table after a yes/no confirmation, and the
 * table model performs the deletion. The question names the file when one row is selected and
 * gives the count otherwise. A JWSException is shown to the user as an error dialog.
 */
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

/**
 * Gets called, when the user select this action.
 * Change of state is also triggered, when the
 * selection changes.
 */
public class ActionDeleteFile extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	public ActionDeleteFile(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Starts disabled; this class never enables it.
		this.setEnabled(false);
		putValue(Action.NAME, "Delete");
		putValue(Action.SHORT_DESCRIPTION, "Delete the currently selected files");
		// The Delete key with no modifiers triggers this action.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_D);
		putValue("ActionCommandKey","deletefile");
	} // End of ActionDeleteFile

	public void actionPerformed(ActionEvent e) {
	    FileTableModel ftm = (FileTableModel)mainFrame.getFileTable().getModel();
		String message;
		// The number of selected rows decides which wording the confirmation uses.
		int selectedfiles = mainFrame.getFileTable().getSelectedRowCount();
		if(selectedfiles == 1){
			message  = "Do you really want to delete the file ";
			int rowindex = mainFrame.getFileTable().getSelectedRow();
			// Column 0 of the selected row supplies the file name, e.g. "Do you really want to
			// delete the file a.txt?".
			message += ftm.getValueAt(rowindex,0)+"?";
		} else {
			// With three rows selected this builds "Do you really want to delete the selected 3
			// files?".
			message  = "Do you really want to delete the selected "+selectedfiles;
			message += " files?";
		}		
		int answer = JOptionPane.showConfirmDialog(mainFrame, 
				message	,"Question", JOptionPane.YES_NO_OPTION);
		// Any answer other than Yes, including closing the dialog, ends the action with nothing
		// deleted.
		if(answer != JOptionPane.YES_OPTION){
			return;
		}
		try {
		    // All selected indices go to the model in one call.
		    ftm.deleteRows(mainFrame.getFileTable().getSelectedRows());
		} catch (JWSException ex){
			JOptionPane.showMessageDialog(mainFrame, ex.getMessage(), "Error Message", JOptionPane.ERROR_MESSAGE);
		}
	} // End of actionPerformed
} // End of ActionDeleteFile
