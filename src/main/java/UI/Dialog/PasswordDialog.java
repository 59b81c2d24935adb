/*
 * Asks the user for a password in a small dialog that stacks a prompt label, a masked field and
 * Cancel/OK buttons from top to bottom. Both buttons only record which one was pressed and then
 * hide the dialog. A caller that opened it as modal gets control back from setVisible(true) and
 * then reads isCanceled and getPassword. setText may be called before showing the dialog to
 * replace the default prompt.
 */
package UI.Dialog;

import java.awt.Frame;

import javax.swing.JDialog;

public class PasswordDialog extends JDialog {

    /** Creates new form PasswordDialog */
    public PasswordDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
      textPanel = new javax.swing.JPanel();
      textLabel = new javax.swing.JLabel();
      inputPanel = new javax.swing.JPanel();
      passwordField = new javax.swing.JPasswordField();
      buttonPanel = new javax.swing.JPanel();
      cancelButton = new javax.swing.JButton();
      okButton = new javax.swing.JButton();

      getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Password required");
      setBackground(java.awt.Color.white);
      setMinimumSize(new java.awt.Dimension(284, 84));
      textPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

      textLabel.setText("Please enter password");
      textPanel.add(textLabel);

      getContentPane().add(textPanel);

      inputPanel.setLayout(new java.awt.BorderLayout());

      passwordField.setEchoChar('*');
      inputPanel.add(passwordField, java.awt.BorderLayout.NORTH);

      getContentPane().add(inputPanel);

      buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              cancelButtonActionPerformed(evt);
          }
      });

      buttonPanel.add(cancelButton);

      okButton.setText("OK");
      okButton.setMaximumSize(new java.awt.Dimension(73, 26));
      okButton.setMinimumSize(new java.awt.Dimension(73, 26));
      okButton.setOpaque(false);
      okButton.setPreferredSize(new java.awt.Dimension(73, 26));
      okButton.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
              okButtonActionPerformed(evt);
          }
      });

      buttonPanel.add(okButton);

      getContentPane().add(buttonPanel);

      pack();
    }

    /**
     * Hides rather than disposes, so the field's contents can still be read through getPassword
     * after the dialog closes.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        canceled = true;
        setVisible(false);
    }

    /**
     * Clears the flag, which starts as true; this is the only path that makes isCanceled return
     * false.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        canceled = false;
        setVisible(false);
    }

    public void setText(String text) {
        textLabel.setText(text);
    }
    
    /**
     * Returns the field's current characters whichever button closed the dialog, so callers should
     * check isCanceled first.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public boolean isCanceled() {
        return canceled;
    }

    
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel textLabel;
    private javax.swing.JPanel textPanel;
    
    /**
     * Starts true, so closing the dialog with the window's close control reads as a cancel: that
     * path disposes the dialog without touching this flag.
     */
    private boolean canceled = true;

 }
