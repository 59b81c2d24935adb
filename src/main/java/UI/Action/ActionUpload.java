package UI.Action;

import UI.Dialog.UploadDialog;
import UI.MainFrame;
import UI.Tree.DirectoryTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

/** 
 * This class handles the file upload process. It displays a JFileChooser
 * where the user can select the files to be uploaded and then opens
 * the upload dialog for the selected directory.
 * 
 * @see javax.swing.JFileChooser
 */
public class ActionUpload extends AbstractAction{

    /**
     * Reference to the main frame.
     */
    private MainFrame mainFrame;
    
    /**
     * Constructs a new upload action.
     */
    public ActionUpload(MainFrame mainFrame){
        super();
        this.mainFrame = mainFrame;
        // Starts disabled, and this class never enables itself.
        this.setEnabled(false);
		putValue(Action.NAME, "Upload");
		putValue(Action.SHORT_DESCRIPTION, "Upload files");
        putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        putValue(Action.MNEMONIC_KEY,KeyEvent.VK_U);
        putValue("ActionCommandKey","uploadfiles");
    }
    
    /**
     * Gets called when the user clicks on upload. Displays
     * a JFileChooser instance which lets the user select the
     * files to upload.
     */
    public void actionPerformed(ActionEvent e) {
        JFileChooser filechooser = new JFileChooser();
        // Several entries may be chosen, and directories as well as files, so the array passed on
        // can contain directories.
        filechooser.setMultiSelectionEnabled(true);
        filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int result = filechooser.showDialog(mainFrame,"Select");
        // Canceling the chooser ends the action with no upload.
        if(result == JFileChooser.APPROVE_OPTION){
            File[] files = filechooser.getSelectedFiles();
            // An empty array passes this check and still reaches the dialog.
            if(files == null) return; // Check, if the user really selected files
            // Fetching the selected directory node
            DirectoryTreeNode selectedNode = (DirectoryTreeNode)mainFrame.getDirectoryTree().getSelectionPath().getLastPathComponent();
            // The target is the directory selected in the tree, so a selection is required. The
            // dialog receives the node itself rather than its WebStorage.
            UploadDialog uploadDialog = new UploadDialog(mainFrame,true,files,selectedNode);
            uploadDialog.setVisible(true);
        }
    } // End of actionPerformed
} // End of ActionUpload
