/*
 * Downloads a list of web storage files into a local directory on a background SwingWorker while
 * the dialog shows a progress bar and the name of the current file. The constructor only stores
 * its inputs and sizes the bar. The work starts when the window first opens, which also creates
 * the ErrorFrame that collects failures for each file. The worker publishes a shared status object
 * that process applies on the event dispatch thread, and it asks overwrite questions there through
 * invokeAndWait. When the worker reaches DONE, a listener shows or discards the error frame and
 * disposes the dialog; Cancel and window closing only request cancellation.
 */
package UI.Dialog;

import UI.ErrorFrame;

import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWebStorageInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class DownloadDialog extends javax.swing.JDialog {

    /**
     * Mutable progress record: how many files have been handled so far and the name of the one in
     * progress.
     */
    private class DownloadStatusData {

        public int filesdownloaded = 0;
        public String currentfile = null;
    }

    private class DownloadWorker extends SwingWorker<Void, DownloadStatusData> {

        public DownloadWorker() {
            this.downloadStatus = new DownloadStatusData();
        }

        @Override
        protected Void doInBackground() throws Exception {
            for (JWSFileInfo fi : fileinfo) {
                // Cancellation is checked only before each file, so a download already running
                // finishes first.
                if (this.isCancelled()) {
                    break;
                }

                downloadStatus.currentfile = fi.getName();
                // Every publish passes this one shared object, so process reads its fields as they
                // are when it runs, and several queued chunks may show the same values.
                publish(downloadStatus);

                try {
                    // Check if a local file exists
                    File localfile = new File(destdir + "/" + fi.getName());

                    // Once overwriteall is set, existing files are replaced without asking.
                    if (localfile.exists() && !this.overwriteall) {
                        Object[] options = {"Yes", "No", "All"};
                        // With a custom options array the returned value is the index of the
                        // chosen option: 0 Yes, 1 No, 2 All. These equal YES_OPTION, NO_OPTION and
                        // CANCEL_OPTION, and No is preselected. Closing the prompt returns
                        // CLOSED_OPTION (-1), which matches no case, so the file is skipped. The
                        // question is asked on the event dispatch thread while this worker waits.
                        final String question = "The local file " + localfile.getCanonicalPath() + " already exists.\nDo you want " + "to overwrite it?";
                        final int[] choice = new int[1];
                        SwingUtilities.invokeAndWait(() -> choice[0] = JOptionPane.showOptionDialog(DownloadDialog.this, question, "Question", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]));

                        switch(choice[0]) {
                            case JOptionPane.YES_OPTION:
                                webstorage.downloadFile(fi.getId(), destdir);
                                break;

                            case JOptionPane.NO_OPTION:
                                break;

                            case JOptionPane.CANCEL_OPTION:
                                // The flag stays set for the rest of this worker's loop, so later
                                // existing files download without a prompt.
                                this.overwriteall = true;
                                webstorage.downloadFile(fi.getId(), destdir);
                                break;

                        }
                    }
                    else {
                        webstorage.downloadFile(fi.getId(), destdir);
                    }
                } catch (Exception ex) {
                     // If desired, report error in an ErrorFrame, and go on with the next file
                    if (errorFrame != null) {
                        errorFrame.addLine(ex.toString());
                    }
                }

                // Counted for every file handled, whether downloaded, skipped or failed. With 3
                // files where the second is skipped, the bar moves 1, 2, 3 and ends at the maximum
                // set in the constructor.
                downloadStatus.filesdownloaded++;
                publish(downloadStatus);
            }
            return null;
        }



        @Override
        protected void process(List<DownloadStatusData> data) {
            // Chunks are applied in order, so the last one in a batch decides what the bar and
            // label show.
            for (DownloadStatusData dsd : data) {
                progressBar.setValue(dsd.filesdownloaded);
                fileLabel.setText(dsd.currentfile);
            }
        }

        private boolean overwriteall = false;
        private DownloadStatusData downloadStatus;
    }

    /**
     * Creates a new DownloadDialog
     *
     */
    public DownloadDialog(java.awt.Frame parent, boolean modal, JWebStorageInterface webstorage, JWSFileInfo[] fileinfo, File destdir) {
        super(parent, modal);
        this.fileinfo = fileinfo;
        this.destdir = destdir;
        this.webstorage = webstorage;
        initComponents();

        // The bar counts files from 0 to fileinfo.length, so an empty array gives a range of 0 to
        // 0.
        progressBar.setMaximum(fileinfo.length);
        progressBar.setMinimum(0);
        progressBar.setValue(0);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        labelPanel = new javax.swing.JPanel();
        fileLabel = new javax.swing.JLabel();
        progressPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        buttonPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();

        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Downloading...");
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(400, 75));
        setName("downloaddialog"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            // Closing the window stops the downloads as Cancel does.
            public void windowClosing(java.awt.event.WindowEvent evt) {
                cancelButtonActionPerformed(null);
            }
        });

        labelPanel.setLayout(new java.awt.BorderLayout());

        fileLabel.setText(" ");
        labelPanel.add(fileLabel, java.awt.BorderLayout.CENTER);

        getContentPane().add(labelPanel);

        progressPanel.setLayout(new java.awt.BorderLayout());

        // The constructor sets this back to 0 after initComponents returns.
        progressBar.setValue(3);
        progressPanel.add(progressBar, java.awt.BorderLayout.CENTER);

        getContentPane().add(progressPanel);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        if (this.downloadWorker != null) {
            // cancel(false) does not interrupt the worker thread, so the current download and any
            // open overwrite prompt complete before the loop sees isCancelled. Before the window
            // has opened, the worker is still null and nothing happens.
            this.downloadWorker.cancel(false);

        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // Start the DownloadWorker thread
        this.errorFrame = new ErrorFrame();
        this.downloadWorker = new DownloadWorker();
        downloadWorker.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent pevt) {
                // Only the DONE state acts here; the other state values and the progress property
                // are ignored.
                if (pevt.getNewValue() == SwingWorker.StateValue.DONE) {
                    // Check if a frame with errors should be shown to the end user
                    if (errorFrame.getLineCount() > 0) {
                        errorFrame.setVisible(true);
                    }
                    else {
                        // Discard the frame, as it was not used
                        errorFrame.dispose();
                        errorFrame = null;
                    }

                    // Hiding first releases any caller blocked on this modal dialog, and dispose
                    // then frees it.
                    setVisible(false);
                    dispose();
                }
            }
        });

        downloadWorker.execute();
    }//GEN-LAST:event_formWindowOpened

    /**
     * Null until the window opens, which is why Cancel checks for it.
     */
    private DownloadWorker downloadWorker = null;
    private File destdir;
    private ErrorFrame errorFrame = null;

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JPanel labelPanel;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel progressPanel;
    // End of variables declaration//GEN-END:variables
    private JWSFileInfo[] fileinfo;
    private JWebStorageInterface webstorage;
}
