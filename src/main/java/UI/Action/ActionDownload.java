package UI.Action;

import UI.Dialog.DownloadDialog;
import UI.MainFrame;
import UI.Table.FileTableModel;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.JWSFileInfo;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Action which causes the UI to download the selected
 * files from the server to the client.
 *
 */
public class ActionDownload extends AbstractAction {

	/**
	 * Reference to the main frame
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructs a download action.
	 */
	public ActionDownload(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Starts disabled, and this class never enables itself.
		this.setEnabled(false);
		putValue(Action.NAME, "Download");
		putValue(Action.SHORT_DESCRIPTION, "Download files");
		putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_D);
		putValue("ActionCommandKey","downloadfiles");
	} // End of ActionDownload
	
	public void actionPerformed(ActionEvent e) {
		if(mainFrame.getFileTable().getSelectedRowCount()<1) return; // Check, if there is a selection
		JFileChooser filechooser = new JFileChooser();
		// Exactly one local target is chosen, and it must be a directory.
		filechooser.setMultiSelectionEnabled(false);
		filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int result = filechooser.showDialog(mainFrame,"Select");
		// Canceling the chooser, or a chooser error, ends the action silently.
		if(result == JFileChooser.APPROVE_OPTION){
			File localdirectory = filechooser.getSelectedFile();
			if(localdirectory == null) return; // Check, if null
			// Retrieve the file info of the selected files
			int[] fileinfoindices = mainFrame.getFileTable().getSelectedRows();
			FileTableModel ftm = (FileTableModel)mainFrame.getFileTable().getModel();
			// Same length and order as the selected rows, so element i holds the info for the i-th
			// selected row.
			JWSFileInfo[] fileinfo = new JWSFileInfo[fileinfoindices.length];
			// The infos are collected before the dialog opens, so the dialog receives a fixed list
			// even if the selection changes later.
			for(int i=0;i<fileinfoindices.length;i++){ // Copy to a local array
				fileinfo[i] = ftm.getFileInfo(fileinfoindices[i]);
			}
			TreePath tp = mainFrame.getDirectoryTree().getSelectionPath();
			// The WebStorage comes from the selected tree node, so a directory must be selected.
			DirectoryTreeNode dtn = (DirectoryTreeNode)tp.getLastPathComponent();
			DownloadDialog downloadDialog = new DownloadDialog(mainFrame,true,dtn.getWebStorage(),fileinfo,
					localdirectory);
			downloadDialog.setVisible(true);
		}
	} // End of actionPerformed

} // End of ActionDownload
