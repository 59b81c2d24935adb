package UI.Action;

import UI.Dialog.AboutDialog;
import UI.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action which shows information about the
 * application. 
 *
 */
public class ActionAbout extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Every call builds a fresh About dialog with the main frame as its parent. The dialog is not
	 * kept between calls.
	 */
	public ActionAbout(MainFrame mainframe){
		super();
		this.mainFrame = mainframe;
		putValue(Action.NAME, "About");
		putValue(Action.SHORT_DESCRIPTION, "About this software");
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_A);
		putValue("ActionCommandKey","about");
	}
	
	public void actionPerformed(ActionEvent e) {
		new AboutDialog(mainFrame, true).setVisible(true);		
	} // End of actionPerformed

}
