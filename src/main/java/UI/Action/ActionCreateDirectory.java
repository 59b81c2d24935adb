/*
 * Asks the user for a name in a modal input dialog and passes it to the main frame's directory
 * tree, which creates the new directory. The action starts disabled and this class never enables
 * it.
 */
package UI.Action;

import UI.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Creates a new directory in the currently
 * selected directory.
 *
 */
public class ActionCreateDirectory extends AbstractAction {

	/**
	 * Reference to the main frame.
	 */
	private MainFrame mainFrame;
	
	/**
	 * Constructs a create directory action.
	 */
	public ActionCreateDirectory(MainFrame mainFrame){
		super();
		this.mainFrame = mainFrame;
		// Disabled at construction; this class contains no code that turns it back on.
		this.setEnabled(false);
		putValue(Action.NAME, "Create");
		putValue(Action.SHORT_DESCRIPTION, "Creates a new Directory");
		// The accelerator is Ctrl+Shift+N.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
                ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		putValue(Action.MNEMONIC_KEY,KeyEvent.VK_M);
		putValue("ActionCommandKey","createdirectory");
	}
	
	public void actionPerformed(ActionEvent e) {
		String name = JOptionPane.showInputDialog(mainFrame,
				"Enter the name of the new directory","Enter Name",JOptionPane.QUESTION_MESSAGE);
		// The input dialog returns null on Cancel or close, so nothing is created; an empty string
		// is still passed on.
		if(name == null) return;
		mainFrame.getDirectoryTree().createNewDirectory(name);
	}

}
