/*
 * Window for viewing and editing the comment of one file in a web storage. The constructor loads
 * the current comment by file id into the text area. Set writes the text back and closes the
 * window, Cancel closes it without saving, and Clear only empties the text area. Storage errors
 * are shown as dialogs over the main frame and leave this window open.
 */
package UI;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.JWebStorageInterface;

import javax.swing.JOptionPane;

/**
 * This class is to edit a file comment.
 */
public class FileCommentFrame extends javax.swing.JFrame {

    // GUI variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JTextArea fileComment;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton setButton;
    // Other class internal stuff
    private JWebStorageInterface webstorage;
    /**
     * Used for both the read in the constructor and the write on Set.
     */
    private int file_id;
    /**
     * Used only as the parent of error dialogs.
     */
    private MainFrame mainFrame;

    /**
     * Constructor with a webstorage object and a file id for fetching the info.
     *
     * @param mainFrame The main frame used as parent for error messages.
     * @param webstorage A JWebStorage object.
     * @param file_id The file id for associating the comment to the file in the
     * database.
     */
    public FileCommentFrame(MainFrame mainFrame,
	    JWebStorageInterface webstorage, int file_id) {
	// Must run first so that fileComment exists before setText is called.
	initComponents();
	this.mainFrame = mainFrame;
	this.webstorage = webstorage;
	this.file_id = file_id;
	try {
	    // If the read throws, the error dialog appears and the text area keeps its initial empty
	    // text.
	    fileComment.setText(webstorage.getFileComment(file_id));
	} catch (JWSException ex) {
	    JOptionPane.showMessageDialog(mainFrame, ex.toString(),
		    "Error Message", JOptionPane.ERROR_MESSAGE);
	}
    }

    private void initComponents() {

	jScrollPane1 = new javax.swing.JScrollPane();
	fileComment = new javax.swing.JTextArea();
	jPanel1 = new javax.swing.JPanel();
	clearButton = new javax.swing.JButton();
	cancelButton = new javax.swing.JButton();
	setButton = new javax.swing.JButton();

	// Closing through the title bar disposes the window without saving, just like Cancel.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("File Comment");
	setLocationByPlatform(true);
	setMinimumSize(new java.awt.Dimension(240, 60));

	fileComment.setColumns(20);
	// Word wrap keeps long comments inside the 20 by 5 area instead of scrolling sideways.
	fileComment.setLineWrap(true);
	fileComment.setRows(5);
	fileComment.setWrapStyleWord(true);
	jScrollPane1.setViewportView(fileComment);

	getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	clearButton.setText("Clear");
	// Clear and Set are pinned to 73 by 26, and Cancel keeps its default size.
	clearButton.setMaximumSize(new java.awt.Dimension(73, 26));
	clearButton.setMinimumSize(new java.awt.Dimension(73, 26));
	clearButton.setPreferredSize(new java.awt.Dimension(73, 26));
	clearButton.addActionListener(new java.awt.event.ActionListener() {

	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		clearButtonActionPerformed(evt);
	    }
	});
	jPanel1.add(clearButton);

	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new java.awt.event.ActionListener() {

	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		cancelButtonActionPerformed(evt);
	    }
	});
	jPanel1.add(cancelButton);

	setButton.setText("Set");
	setButton.setMaximumSize(new java.awt.Dimension(73, 26));
	setButton.setMinimumSize(new java.awt.Dimension(73, 26));
	setButton.setPreferredSize(new java.awt.Dimension(73, 26));
	setButton.addActionListener(new java.awt.event.ActionListener() {

	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		setButtonActionPerformed(evt);
	    }
	});
	jPanel1.add(setButton);

	getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

	pack();
    }

    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {

	try {
	    // dispose runs only after the write succeeds, so on an error the edited text stays for
	    // another try.
	    webstorage.setFileComment(file_id, fileComment.getText());
	    dispose();
	} catch (JWSException ex) {
	    JOptionPane.showMessageDialog(mainFrame, ex.toString(),
		    "Error Message", JOptionPane.ERROR_MESSAGE);
	}
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
	dispose();
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// Empties only the text area. The stored comment changes only if Set is pressed afterward.
	fileComment.setText(null);
    }
}
