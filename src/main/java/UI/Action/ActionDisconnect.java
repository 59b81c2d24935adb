package UI.Action;

import UI.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Action for disconnecting from the WebStorage
 * Server.
 * 
 */
public class ActionDisconnect extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructs a disconnect action.
	 */  
	public ActionDisconnect(MainFrame mainframe){
		// Unlike most actions here, this one starts enabled.
		super();
		this.mainFrame = mainframe;
		putValue(Action.NAME, "Disconnect");
		putValue(Action.SHORT_DESCRIPTION, "Disconnect from WebStorage PostgreSQL server.");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
		KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_D);
		putValue("ActionCommandKey","disconnect");
	} // End of ActionDisconnect
	
	/**
	 * Gets called when the user selected this action.
	 */
	public void actionPerformed(ActionEvent e){
		// Removes the connection that the directory tree treats as current. No confirmation is
		// asked.
		mainFrame.getDirectoryTree().removeCurrentConnection();
	} // End of actionPerformed
} // End of ActionDisconnect
