package UI.Action;

import UI.MainFrame;
import UI.Table.FileTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Triggers the edit mode for the File Table,
 * so that it becomes possible to change the
 * filename of the selected file.
 *
 */
public class ActionRenameFile extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	public ActionRenameFile(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		this.setEnabled(false);
		putValue(Action.NAME, "Rename");
		putValue(Action.SHORT_DESCRIPTION, "Rename the currently selected file");
		// Ctrl+R here, while the directory rename uses Ctrl+Shift+R.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                ActionEvent.CTRL_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_R);
		putValue("ActionCommandKey","renamefile");
	}
	
	public void actionPerformed(ActionEvent e) {
		FileTableModel ftm = (FileTableModel)mainFrame.getFileTable().getModel();
		// With several rows selected, getSelectedRow gives the lowest index, so only that file is
		// edited.
		int selectedfile = mainFrame.getFileTable().getSelectedRow();
		// JTable reports -1 when no row is selected.
		if(selectedfile == -1) return; // There was no file selected, so
		                      // there is nothing to do.
		mainFrame.getFileTable().editCellAt(selectedfile,0);
	}
}
