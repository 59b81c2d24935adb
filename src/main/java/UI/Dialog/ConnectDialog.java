package UI.Dialog;

import Misc.ConnectionType;

/**
 * A Dialog, querying all information needed in order to connect to a database
 * server.
 *
 * This dialog has several controls for configuring and creating a connection.
 * A Server can be configured either as PostgreSQL database server or a JWS
 * Webstorage server. The user can also choose to use SSL. If the user creates
 * the connection this dialog returns the {@link #canceled} flag as false. If the
 * user cancels creating the connection this dialog returns the
 * {@link #canceled} flag as true. In order to get the connection relevant
 * information you have to use one of the provided methods.<br>
 *
 * To create a connections the following information is needed:
 *
 * <ul>
 * <li>Connection Type</li>
 * <li>Hostname</li>
 * <li>Database- or webstoragename</li>
 * <li>Port</li>
 * <li>Username</li>
 * <li>Password</li>
 * </ul>
 *
 *
 */
public class ConnectDialog extends javax.swing.JDialog {

    /**
     * Creates new ConnectDialog
     */
    public ConnectDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Matches the defaults set in initComponents: the PostgreSQL radio button selected and
        // port 5432.
        conntype = ConnectionType.PG;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        buttonGroupConnection = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        connectionTypePanel = new javax.swing.JPanel();
        labelConnectionType = new javax.swing.JLabel();
        buttonHolderPanel = new javax.swing.JPanel();
        radioButtonPostgres = new javax.swing.JRadioButton();
        radioButtonHTTP = new javax.swing.JRadioButton();
        hostPanel = new javax.swing.JPanel();
        labelHostname = new javax.swing.JLabel();
        textHostname = new javax.swing.JTextField();
        databasePanel = new javax.swing.JPanel();
        textDatabasename = new javax.swing.JTextField();
        labelDatabasename = new javax.swing.JLabel();
        portPanel = new javax.swing.JPanel();
        portHolderPanel = new javax.swing.JPanel();
        labelPort = new javax.swing.JLabel();
        textPort = new javax.swing.JTextField();
        sslCheckBox = new javax.swing.JCheckBox();
        usernamePanel = new javax.swing.JPanel();
        labelUsername = new javax.swing.JLabel();
        textUsername = new javax.swing.JTextField();
        passwordPanel = new javax.swing.JPanel();
        textPassword = new javax.swing.JPasswordField();
        labelPassword = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        buttonCancel = new javax.swing.JButton();
        buttonConnect = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Connect to Server");
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(390, 260));
        setName("connectdialog"); // NOI18N

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

        connectionTypePanel.setLayout(new java.awt.BorderLayout());

        labelConnectionType.setText("Connection Type");
        connectionTypePanel.add(labelConnectionType, java.awt.BorderLayout.CENTER);

        buttonHolderPanel.setLayout(new javax.swing.BoxLayout(buttonHolderPanel, javax.swing.BoxLayout.X_AXIS));

        buttonGroupConnection.add(radioButtonPostgres);
        radioButtonPostgres.setSelected(true);
        radioButtonPostgres.setText("PostgreSQL");
        radioButtonPostgres.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioButtonPostgresActionPerformed(evt);
            }
        });
        buttonHolderPanel.add(radioButtonPostgres);

        buttonGroupConnection.add(radioButtonHTTP);
        radioButtonHTTP.setText("HTTP");
        radioButtonHTTP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioButtonHTTPActionPerformed(evt);
            }
        });
        buttonHolderPanel.add(radioButtonHTTP);

        connectionTypePanel.add(buttonHolderPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(connectionTypePanel);

        hostPanel.setAutoscrolls(true);
        hostPanel.setLayout(new java.awt.BorderLayout());

        labelHostname.setText("Hostname");
        labelHostname.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        hostPanel.add(labelHostname, java.awt.BorderLayout.CENTER);
        hostPanel.add(textHostname, java.awt.BorderLayout.SOUTH);

        mainPanel.add(hostPanel);

        databasePanel.setLayout(new java.awt.BorderLayout());
        databasePanel.add(textDatabasename, java.awt.BorderLayout.SOUTH);

        labelDatabasename.setText("Database Name");
        labelDatabasename.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        databasePanel.add(labelDatabasename, java.awt.BorderLayout.CENTER);

        mainPanel.add(databasePanel);

        portPanel.setLayout(new javax.swing.BoxLayout(portPanel, javax.swing.BoxLayout.LINE_AXIS));

        portHolderPanel.setLayout(new java.awt.BorderLayout());

        labelPort.setText("Port");
        portHolderPanel.add(labelPort, java.awt.BorderLayout.CENTER);

        textPort.setText("5432");
        portHolderPanel.add(textPort, java.awt.BorderLayout.SOUTH);

        portPanel.add(portHolderPanel);

        // SSL starts checked, so switching to HTTP without touching the box fills in port 443.
        sslCheckBox.setSelected(true);
        sslCheckBox.setText("Use SSL");
        sslCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sslCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        sslCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sslCheckBoxActionPerformed(evt);
            }
        });
        portPanel.add(sslCheckBox);

        mainPanel.add(portPanel);

        usernamePanel.setLayout(new java.awt.BorderLayout());

        labelUsername.setText("Username");
        labelUsername.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        usernamePanel.add(labelUsername, java.awt.BorderLayout.CENTER);
        usernamePanel.add(textUsername, java.awt.BorderLayout.SOUTH);

        mainPanel.add(usernamePanel);

        passwordPanel.setLayout(new java.awt.BorderLayout());

        textPassword.setEchoChar('*');
        passwordPanel.add(textPassword, java.awt.BorderLayout.SOUTH);

        labelPassword.setText("Password");
        labelPassword.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        labelPassword.setVerifyInputWhenFocusTarget(false);
        passwordPanel.add(labelPassword, java.awt.BorderLayout.CENTER);

        mainPanel.add(passwordPanel);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        buttonCancel.setText("Cancel");
        // Cancel can never become the root pane's default button.
        buttonCancel.setDefaultCapable(false);
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });
        buttonPanel.add(buttonCancel);

        buttonConnect.setText("Connect");
        buttonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonConnectActionPerformed(evt);
            }
        });
        buttonPanel.add(buttonConnect);

        mainPanel.add(buttonPanel);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void buttonConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonConnectActionPerformed
        // The checks run in this order: hostname, username, database name, port. The first empty
        // field, or a port that is not a number, shows a message and keeps the dialog open. Blanks
        // in the other fields pass here.
        if (textHostname.getText().isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Please enter a Hostname.", "Input Missing", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (textUsername.getText().isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Please enter a Username.", "Input Missing", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (textDatabasename.getText().isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, "Please enter a Databasename.", "Input Missing", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (!textPort.getText().matches("[0-9]{1,5}")) {
            javax.swing.JOptionPane.showMessageDialog(this, "Please enter a Port Number.", "Input Missing", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Set before hiding, so a caller blocked in setVisible(true) on this modal dialog reads
        // false once control returns.
        canceled = false;

        // The dialog is hidden, not disposed, so the getters below can still read the fields
        // afterwards.
        this.setVisible(false);
    }//GEN-LAST:event_buttonConnectActionPerformed

    private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        canceled = true;
        this.setVisible(false);
    }//GEN-LAST:event_buttonCancelActionPerformed

    private void radioButtonPostgresActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioButtonPostgresActionPerformed
        // The port is always reset to 5432 here, whatever the SSL box says, and any port typed
        // earlier is overwritten.
        conntype = ConnectionType.PG;

        textPort.setText("5432");
        labelDatabasename.setText("Database Name");


    }//GEN-LAST:event_radioButtonPostgresActionPerformed

    private void radioButtonHTTPActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radioButtonHTTPActionPerformed
        // The HTTP port follows the SSL box: 443 when it is checked, 80 when it is not.
        conntype = ConnectionType.HTTP;

        if (sslCheckBox.isSelected()) {
            textPort.setText("443");
        } else {
            textPort.setText("80");
        }

        labelDatabasename.setText("Path to WebStorage");

    }//GEN-LAST:event_radioButtonHTTPActionPerformed

    private void sslCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sslCheckBoxActionPerformed
        // The SSL box adjusts the port only in HTTP mode; in PostgreSQL mode the port field is
        // left alone.
        if (conntype == ConnectionType.HTTP) {
            if (sslCheckBox.isSelected()) {
                textPort.setText("443");
            } else {
                textPort.setText("80");
            }
        }
    }//GEN-LAST:event_sslCheckBoxActionPerformed

    /**
     * Returns true if the dialog was canceled
     * @return true if canceled, otherwise false
     */
    public boolean getCanceled() {
        // The flag starts true and only the Connect button sets it to false, so closing the window
        // through its frame counts as canceled.
        return canceled;
    }

    /**
     * Returns the configured {@link Misc.ConnectionType}
     * @return the configured {@link Misc.ConnectionType}
     */
    public ConnectionType getConnectionType() {
        return conntype;
    }

    /**
     * Returns the configured hostname
     * @return the configured hostname
     */
    public String getHostname() {
        return textHostname.getText();
    }

    /**
     * Returns the configured Database- or WebStoragename
     * @return the configured Database- or WebStoragename
     */
    public String getDatabasename() {
        return textDatabasename.getText();
    }

    /**
     * Returns the configured port
     * @return the configured port
     */
    public int getPort() {
        // Parsed on every call. The Connect button accepts only one to five digits, so this
        // parses once the dialog has been confirmed.
        return Integer.parseInt(textPort.getText());
    }

    /**
     * Returns the configured username
     */
    public String getUsername() {
        return textUsername.getText();
    }

    /**
     * Returns the configured password
     * @return the configured password
     */
    public char[] getPassword() {
        // JPasswordField returns a new array on each call, so the caller can clear it after use
        // without changing the field.
        return textPassword.getPassword();
    }

    /**
     * Returns the configured SSL setting
     * @return the configured SSL setting
     */
    public boolean getUseSSL() {
        return sslCheckBox.isSelected();
    }

    /**
     * Sets the hostname
     * @param hostname The hostname
     */
    public void setHostname(String hostname) {
        this.textHostname.setText(hostname);
    }

    /**
     * Sets the database- or WebStoragename
     * @param databasename The database- or webstoragename
     */
    public void setDatabasename(String databasename) {
        this.textDatabasename.setText(databasename);
    }

    /**
     * Sets the username
     * @param username The username
     */
    public void setUsername(String username) {
        this.textUsername.setText(username);
    }

    /**
     * Sets the SSL
     * @param ssl true if SSL should be enabled otherwise false
     */
    public void setSSL(boolean ssl) {
        // setSelected does not fire the box's action listener, so the HTTP port is not switched to
        // 443 or 80. Call setPort afterwards if the port should change.
        this.sslCheckBox.setSelected(ssl);
    }

    /**
     * Sets the port
     * @param port The port
     */
    public void setPort(int port) {
        // Any int is written as is, including zero or negative values. getPort parses it back
        // unchanged.
        this.textPort.setText("" + port);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonConnect;
    private javax.swing.ButtonGroup buttonGroupConnection;
    private javax.swing.JPanel buttonHolderPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel connectionTypePanel;
    private javax.swing.JPanel databasePanel;
    private javax.swing.JPanel hostPanel;
    private javax.swing.JLabel labelConnectionType;
    private javax.swing.JLabel labelDatabasename;
    private javax.swing.JLabel labelHostname;
    private javax.swing.JLabel labelPassword;
    private javax.swing.JLabel labelPort;
    private javax.swing.JLabel labelUsername;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel passwordPanel;
    private javax.swing.JPanel portHolderPanel;
    private javax.swing.JPanel portPanel;
    private javax.swing.JRadioButton radioButtonHTTP;
    private javax.swing.JRadioButton radioButtonPostgres;
    private javax.swing.JCheckBox sslCheckBox;
    private javax.swing.JTextField textDatabasename;
    private javax.swing.JTextField textHostname;
    private javax.swing.JPasswordField textPassword;
    private javax.swing.JTextField textPort;
    private javax.swing.JTextField textUsername;
    private javax.swing.JPanel usernamePanel;
    // End of variables declaration//GEN-END:variables
    private boolean canceled = true;
    private ConnectionType conntype;
}
