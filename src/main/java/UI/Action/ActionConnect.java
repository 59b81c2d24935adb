package UI.Action;

import Misc.ConnectionType;

import UI.Dialog.ConnectDialog;
import UI.MainFrame;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.JWSConnInfo;
import ch.renrinia.JWS.JWebStorageHTTP;
import ch.renrinia.JWS.JWebStorageInterface;
import ch.renrinia.JWS.JWebStoragePG;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Lets the user connect to a WebStorage Server. In order to
 * successfully connect, the user must have a correct username
 * and password.
 * 
 */
public class ActionConnect extends AbstractAction {

	/**
	 * Reference to the parent frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructor of the Connect action.
	 */
	public ActionConnect(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		putValue(Action.NAME, "Connect");
		putValue(Action.SHORT_DESCRIPTION, "Connect to a WebStorage PostgreSQL server");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
            KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_C);
		putValue("ActionCommandKey","connect");
	} // End of ActionConnect
	
	/**
	 * Gets called, when the user selected this action.
	 */
	public void actionPerformed(ActionEvent e) {
		// The reads below run straight after setVisible returns, so they rely on the dialog
		// blocking until the user closes it.
		ConnectDialog condia = new ConnectDialog(mainFrame,true);
		condia.setVisible(true);
		// A canceled dialog is disposed, and no connection is created.
		if (condia.getCanceled() == true){
			condia.dispose();
			return;
		}
		try {
			JWSConnInfo conninfo = new JWSConnInfo(
			condia.getUsername(), condia.getHostname(), condia.getPort(),
			condia.getDatabasename(), condia.getUseSSL());
			JWebStorageInterface webstorage;
			// Any connection type other than PG uses the HTTP implementation.
			if(condia.getConnectionType() == ConnectionType.PG) {
				webstorage = new JWebStoragePG(conninfo); // Create new WebStorage
			} else {
				webstorage = new JWebStorageHTTP(conninfo); // Create new WebStorage
			}
			
			// The password goes only to doConnect, never into JWSConnInfo. The tree receives the
			// connection only if doConnect throws no JWSException.
			webstorage.doConnect(condia.getPassword()); // Try to connect
			mainFrame.getDirectoryTree().addConnection(webstorage);
		} catch(JWSException ex){
			JOptionPane.showMessageDialog(mainFrame, ex.toString(), "Error Message", JOptionPane.ERROR_MESSAGE);
		}
		// This is reached after both success and a shown error, so the dialog is disposed either
		// way.
		condia.dispose();
	} // End of actionPerformed
} // End of ActionConnect
