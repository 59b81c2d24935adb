package UI;

import javax.swing.DefaultListModel;

/**
 * A simple frame to show all error messages in one frame.
 *
 */
public class ErrorFrame extends javax.swing.JFrame {

    // Vars for the GUI
    private javax.swing.JButton CloseButton;
    private javax.swing.JList ErrorList;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;

    /**
     * Creates new form ErrorFrame
     */
    public ErrorFrame() {
	initComponents();
	// addLine, getLineCount and the Close button cast to DefaultListModel; any other model would
	// raise ClassCastException.
	ErrorList.setModel(new DefaultListModel<String>());
    }

    /**
     * Method to add an error message to the list in the JFrame. The upload and download workers
     * call it from their own threads, so the list changes later on the event dispatch thread,
     * before their done state is reported there.
     * @param line The error message.
     */
    public void addLine(String line) {
	javax.swing.SwingUtilities.invokeLater(() -> {
	    DefaultListModel model = (DefaultListModel) ErrorList.getModel();
	    model.addElement(line);
	});
    }

    /**
     * Method to retrieve the number of error messages in the list.
     * @return The number of error messages in the list.
     */
    public int getLineCount() {
	DefaultListModel model = (DefaultListModel) ErrorList.getModel();
	return model.getSize();
    }

    private void initComponents() {

	jScrollPane1 = new javax.swing.JScrollPane();
	ErrorList = new javax.swing.JList<String>();
	jPanel1 = new javax.swing.JPanel();
	CloseButton = new javax.swing.JButton();

	// Closing through the window frame disposes without clearing the list.
	setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("Errors");
	setLocationByPlatform(true);

	jScrollPane1.setViewportView(ErrorList);

	getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	CloseButton.setText("Close");
	CloseButton.addActionListener(new java.awt.event.ActionListener() {

	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		CloseButtonActionPerformed(evt);
	    }
	});
	jPanel1.add(CloseButton);

	getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

	pack();
    }

    /**
     * Empties the list, so getLineCount returns 0 afterwards, and hides the frame instead of
     * disposing it.
     */
    private void CloseButtonActionPerformed(java.awt.event.ActionEvent evt) {
	DefaultListModel model = (DefaultListModel) ErrorList.getModel();
	model.clear();
	this.setVisible(false);
    }
}
