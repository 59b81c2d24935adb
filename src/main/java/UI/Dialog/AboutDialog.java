package UI.Dialog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The {@code AboutDialog} class is a Dialog which shows copyright and version
 * information. In addition it shows the License and Copyright information for
 * the user.
 *
 */
public class AboutDialog extends javax.swing.JDialog {

    /**
     * Creates new AboutDialog
     *
     * @param parent {@link java.awt.Frame}, which will be the parent frame of this dialog
     * @param modal Whether this dialog should be modal
     */
    public AboutDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The path is absolute on the classpath. If the resource is absent, getResourceAsStream
        // returns null and the Scanner constructor throws a NullPointerException, so no dialog is
        // built.
        InputStream resource = getClass().getResourceAsStream("/text/gpl-2.0.txt");

        Scanner scanres = new Scanner(resource);

        // Each line gets its newline back because nextLine strips it. hasNext looks for a token,
        // so the loop stops once only whitespace remains and trailing blank lines are not copied.
        while (scanres.hasNext()) {
            this.licenseText.append(scanres.nextLine() + "\n");
        }
        // Closing the Scanner also closes the resource stream it wraps.
        scanres.close();

        resource = getClass().getResourceAsStream("/text/copyright.txt");

        scanres = new Scanner(resource);

        while (scanres.hasNext()) {
            this.copyrightText.append(scanres.nextLine() + "\n");
        }
        scanres.close();
        // Text areas are editable by default, and turning that off keeps the user from changing
        // the shown texts. append does not depend on this flag.
        licenseText.setEditable(false);
        copyrightText.setEditable(false);

        // Caret position 0 makes each scroll pane open at the start of its text rather than where
        // the appends left the caret.
        licenseText.setCaretPosition(0);
        copyrightText.setCaretPosition(0);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
        graphicsPanel = new javax.swing.JPanel();
        tabbedPanel = new javax.swing.JTabbedPane();
        imagePanel = new javax.swing.JPanel();
        aboutImage1 = new UI.Dialog.CustomComponents.AboutImage();
        labelVersion = new javax.swing.JLabel();
        labelCopyright = new javax.swing.JLabel();
        copyrightPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        copyrightText = new javax.swing.JTextArea();
        licensePanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        licenseText = new javax.swing.JTextArea();

        // DISPOSE_ON_CLOSE releases the window when it is closed from its frame, unlike the Close
        // button, which only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");
        setMinimumSize(new java.awt.Dimension(600, 480));
        // This runs after super(parent, modal), so the dialog ends up modal whatever the
        // constructor was given.
        setModal(true);
        setName("AboutDialog"); // NOI18N

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        graphicsPanel.setLayout(new java.awt.BorderLayout());

        imagePanel.setBackground(new java.awt.Color(255, 255, 255));
        imagePanel.setLayout(new java.awt.BorderLayout());

        aboutImage1.setBackground(new java.awt.Color(255, 255, 255));
        aboutImage1.setOpaque(false);

        labelVersion.setText("Version 1.0");

        labelCopyright.setText("Copyright (C) 2007 by Example Author");

        // The two labels are children of the image component, so they are drawn on top of it.
        javax.swing.GroupLayout aboutImage1Layout = new javax.swing.GroupLayout(aboutImage1);
        aboutImage1.setLayout(aboutImage1Layout);
        // Both labels start at the leading container gap. The version label is held at 121 pixels
        // wide, and the 398-pixel trailing gap can stretch up to Short.MAX_VALUE to absorb extra
        // width.
        aboutImage1Layout.setHorizontalGroup(
            aboutImage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(aboutImage1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(aboutImage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelVersion, javax.swing.GroupLayout.PREFERRED_SIZE, 121, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelCopyright))
                .addContainerGap(398, Short.MAX_VALUE))
        );
        // The fixed 67-pixel and 39-pixel gaps keep the labels at the same distance from the top
        // at any size; only the 282-pixel bottom gap grows or shrinks.
        aboutImage1Layout.setVerticalGroup(
            aboutImage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(aboutImage1Layout.createSequentialGroup()
                .addGap(67, 67, 67)
                .addComponent(labelVersion)
                .addGap(39, 39, 39)
                .addComponent(labelCopyright)
                .addContainerGap(282, Short.MAX_VALUE))
        );

        imagePanel.add(aboutImage1, java.awt.BorderLayout.CENTER);

        tabbedPanel.addTab("About", imagePanel);


        copyrightPanel.setLayout(new java.awt.BorderLayout());

        copyrightText.setColumns(20);
        copyrightText.setFont(new java.awt.Font("Courier New", 0, 12));
        copyrightText.setRows(5);
        jScrollPane1.setViewportView(copyrightText);

        copyrightPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        tabbedPanel.addTab("Copyright", copyrightPanel);

        licensePanel.setLayout(new java.awt.BorderLayout());

        licenseText.setColumns(80);
        licenseText.setFont(new java.awt.Font("Courier New", 0, 12));
        licenseText.setRows(5);
        jScrollPane2.setViewportView(licenseText);

        licensePanel.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        tabbedPanel.addTab("License", licensePanel);

        graphicsPanel.add(tabbedPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(graphicsPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // For a modal dialog, hiding returns control to the caller of setVisible(true) without
        // disposing, so the same instance can be shown again.
        this.setVisible(false);
    }//GEN-LAST:event_closeButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private UI.Dialog.CustomComponents.AboutImage aboutImage1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JPanel copyrightPanel;
    private javax.swing.JTextArea copyrightText;
    private javax.swing.JPanel graphicsPanel;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel labelCopyright;
    private javax.swing.JLabel labelVersion;
    private javax.swing.JPanel licensePanel;
    private javax.swing.JTextArea licenseText;
    private javax.swing.JTabbedPane tabbedPanel;
    // End of variables declaration//GEN-END:variables
}
