/*
 * Uploads a selection of local files and folders into a directory node of the tree, in two
 * background stages with a progress display. Opening the window starts CountFilesWorker, which
 * walks the selection recursively and stores the number of regular files in numberoffiles. When
 * that worker reaches DONE, countFilesWorkerFinished sizes the progress bar to the count, creates
 * the shared ErrorFrame and starts UploadWorker. UploadWorker repeats the same walk, uploading
 * files and creating a matching node for each folder, and logs failures instead of stopping. On
 * finish or Cancel, the main frame's tree and file table are refreshed and the dialog is disposed.
 */
package UI.Dialog;

import UI.ErrorFrame;
import UI.MainFrame;
import UI.Table.FileTableModel;
import UI.Tree.DirectoryModel;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.Exception.JWSException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public final class UploadDialog extends JDialog {
    /** Creates new form UploadDialog */
    public UploadDialog(java.awt.Frame parent, boolean modal, java.io.File[] files, DirectoryTreeNode selectedNode) {
        // The parent must be the MainFrame whose tree and table get refreshed, because
        // updateDirectoryTree and updateFileTable cast getParent() to it.
        super(parent, modal);
        initComponents();
        this.files = files;
        this.selectedNode = selectedNode;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        ProgressBar = new javax.swing.JProgressBar();
        FileLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        CancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Upload...");
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(400, 75));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            // Closing the window stops the workers as Cancel does.
            public void windowClosing(java.awt.event.WindowEvent evt) {
                CancelButtonActionPerformed(null);
            }
        });

        getContentPane().add(ProgressBar, java.awt.BorderLayout.CENTER);

        FileLabel.setText(" ");
        getContentPane().add(FileLabel, java.awt.BorderLayout.NORTH);

        CancelButton.setText("Cancel");
        CancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(CancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }
    
    /**
     * Also called with a null event from windowClosing. cancel(false) does not interrupt the
     * worker threads; each worker checks isCancelled before every entry, so a file already being
     * sent still completes. Tree and table are refreshed here only if an upload was still running.
     */
    private void CancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (countFilesWorker != null)
            if (countFilesWorker.getState() != SwingWorker.StateValue.DONE)
                countFilesWorker.cancel(false);
        
        if (uploadWorker != null)
            if (uploadWorker.getState() != SwingWorker.StateValue.DONE) {
                uploadWorker.cancel(false);
                updateDirectoryTree();
                updateFileTable();
            }
        
        this.setVisible(false);
        this.dispose();
    }
    
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        countFilesWorker = new CountFilesWorker();
        countFilesWorker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                    countFilesWorkerFinished();
                }
            }
        });
        
        countFilesWorker.execute();
    }
    
    /**
     * Relies on CountFilesWorker.done having stored numberoffiles; after a failed count the field
     * keeps its default 0. For example, a.txt plus a folder holding b.txt and c.txt gives a
     * maximum of 3.
     */
    private void countFilesWorkerFinished() {
        if (countFilesWorker.isCancelled())
            return;
        
        ProgressBar.setMinimum(0);
        ProgressBar.setMaximum(numberoffiles);
        ProgressBar.setValue(0);
        
        if (errorFrame == null)
            errorFrame = new ErrorFrame();
        
        // The error frame must exist before this constructor runs, because UploadWorker copies the
        // dialog's errorFrame reference into its own field when it is created.
        uploadWorker = new UploadWorker();
        uploadWorker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                    uploadWorkerFinished();
                }
            }
        });
        
        uploadWorker.execute();
    }
    
    /**
     * Also runs after Cancel, because a cancelled worker reports DONE at once. The error frame is
     * shown only when some line was logged; otherwise it is released.
     */
    private void uploadWorkerFinished() {
        updateDirectoryTree();
        updateFileTable();
        
        if (errorFrame.getLineCount() > 0)
            errorFrame.setVisible(true);
        else {
            errorFrame.dispose();
            errorFrame = null;
        }
        
        this.setVisible(false);
        this.dispose();
    }
    
    private void updateDirectoryTree() {
        // update the directory tree
        DirectoryModel model = (DirectoryModel) ((MainFrame) this.getParent()).getDirectoryTree().getModel();
        model.structureChanged(selectedNode);
    }
    
    /**
     * Re-reads the table for the tree's current selection path, which can differ from selectedNode
     * if the user changed the selection meanwhile. A read failure is shown in an error message box
     * rather than thrown.
     */
    private void updateFileTable() {
        // update file table
        FileTableModel ftm = (FileTableModel) ((MainFrame) this.getParent()).getFileTable().getModel();
        try {
            ftm.readFiles(((MainFrame) this.getParent()).getDirectoryTree().getSelectionPath());
        } catch (JWSException ex) {
            JOptionPane.showMessageDialog(this.getParent(), ex.getMessage(), "Error Message", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private class UploadStatusData {
        public String filename;
        public int filesprocessed;
    }
    
    /**
     * Runs uploadFiles off the event thread and publishes one shared UploadStatusData. process
     * copies the published values to the progress bar and the file label on the event thread.
     */
    private class UploadWorker extends SwingWorker<Void,UploadStatusData> {
        public UploadWorker() {
            uploadStatusData = new UploadStatusData();
            uploadStatusData.filesprocessed = 0;
        }
        
        protected Void doInBackground() throws Exception {
            uploadFiles(selectedNode, files);
            return null;
        }
        
        protected void process(List<UploadStatusData> data) {
            for (UploadStatusData usd : data) {
                ProgressBar.setValue(usd.filesprocessed);
                FileLabel.setText(usd.filename);
            }
        }
        
        /**
         * Walks the array depth-first. Each regular file is announced by name, uploaded into
         * treenode and only then counted, so filesprocessed counts successful uploads only; a
         * failure adds an error line and the loop moves on. Each folder gets a same-named child
         * node under treenode and is recursed into with that node. A null array, which listFiles
         * returns for an unreadable folder, ends that branch.
         */
        private void uploadFiles(DirectoryTreeNode treenode, File[] files) {
            if (files == null)
                return;
            
            for (File file : files) {
                if (isCancelled()) // operation cancelled
                    break;
                
                if (file.isFile()) {
                    try {
                        uploadStatusData.filename = file.getCanonicalPath();
                        publish(uploadStatusData);
                        treenode.uploadFile(file);
                        uploadStatusData.filesprocessed++;
                        publish(uploadStatusData);
                    } catch (JWSException ex) {
                        try {
                            errorFrame.addLine("Error uploading " + file.getCanonicalPath() + ": " + ex.toString());
                        } catch (java.io.IOException ioex) {
                            errorFrame.addLine("IO Error: " + ioex.toString());
                        }
                    } catch (java.io.IOException ioex) {
                        errorFrame.addLine("IO Exception: " + ioex.getMessage());
                    }
                }
                
                if (file.isDirectory()) {
                    try {
                        // If the directory cannot be created, its whole subtree is skipped and
                        // only one error line is logged for it.
                        DirectoryTreeNode newdir = treenode.createDirectory(file.getName());
                        uploadFiles(newdir, file.listFiles());
                    } catch (JWSException ex) {
                        errorFrame.addLine("Error creating directory " + file.getName() + ": " + ex.toString());
                    }
                }
            }
        }
        
        private boolean overwriteall = false;
        private UploadStatusData uploadStatusData;
        // The dialog's frame, held here too: a cancelled worker finishes its current file after
        // uploadWorkerFinished has let go of the dialog's reference.
        private final ErrorFrame errorFrame = UploadDialog.this.errorFrame;
    }
    
    private class Counter {
        public Counter() {
            counter = 0;
        }
        
        public void increment() {
            counter++;
        }
        
        public int getCount() {
            return counter;
        }
        
        int counter;
    }
    
    /**
     * Counts regular files with the same recursion as uploadFiles and publishes the running total
     * to the label as it goes; done() reads the result back.
     */
    private class CountFilesWorker extends SwingWorker<Counter, Integer> {
        public CountFilesWorker() {
            countedfiles = new Counter();
        }
        
        protected Counter doInBackground() throws Exception {
            countFiles(files);
            return countedfiles;           
        }
        
        /**
         * Runs on the event thread when the worker ends; a cancelled or failed count leaves
         * numberoffiles unchanged.
         */
        protected void done() {
            try {
                numberoffiles = get().getCount();
            } catch (java.util.concurrent.ExecutionException ex) {
                ex.printStackTrace();
            } catch (java.lang.InterruptedException interrupted) {
                
            } catch (java.util.concurrent.CancellationException cancellation) {
                
            }
        }
        
        protected void process(List<Integer> chunks) {
            for (Integer n : chunks) {
                FileLabel.setText("Files to upload: " + n);
            }
        }
        
        private void countFiles(File[] files) {
            if (files == null)
                return;
            
            for (File file : files) {
                if (isCancelled())
                    return;
                
                if (file.isFile()) {
                    countedfiles.increment();
                    publish(countedfiles.getCount());
                }
                
                if (file.isDirectory())
                    countFiles(file.listFiles());
            }
        }
        
        private Counter countedfiles;
    }
    
    private javax.swing.JButton CancelButton;
    private javax.swing.JLabel FileLabel;
    private javax.swing.JProgressBar ProgressBar;
    private javax.swing.JPanel buttonPanel;
    
    private java.io.File[] files;
    private DirectoryTreeNode selectedNode;
    
    private ErrorFrame errorFrame = null;
    private CountFilesWorker countFilesWorker = null;
    private UploadWorker uploadWorker = null;

    /**
     * Number of regular files found by the count; it becomes the progress bar's maximum.
     */
    private int numberoffiles;
    
}
