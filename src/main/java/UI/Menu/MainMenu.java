/*
 * Builds the main frame's menu bar with File, Server, Directory and Help menus whose items wrap
 * Actions from the shared ActionHolder. Exit is the one item with its own listener. After the user
 * confirms, that listener saves the directory tree's settings and then ends the JVM. Each create
 * method reads the actionHolder field, so the field has to be set before any of them runs.
 */
package UI.Menu;

import UI.ActionHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The menu for the main frame.
 * 
 */
@SuppressWarnings("serial")
public final class MainMenu extends JMenuBar {
	/**
	 * Menus
	 */
	private JMenu FileMenu, ServerMenu, DirectoryMenu, HelpMenu;

	/**
	 * Assigned first in the constructor; all create methods and ExitListener dereference it.
	 */
	private ActionHolder actionHolder;

	/**
	 * Runs on the Swing event thread when Exit is chosen from the menu or through its Ctrl+Q
	 * accelerator.
	 */
	private class ExitListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			int retval = JOptionPane.showConfirmDialog(actionHolder.getMainFrame(),
					"Do you really want to quit?", "Question", JOptionPane.YES_NO_OPTION);
			// Only YES_OPTION proceeds; NO or closing the dialog (CLOSED_OPTION) leaves the
			// application running. Settings are saved before System.exit because nothing after
			// that call executes.
			if (retval == JOptionPane.YES_OPTION) {
				// save settings
				actionHolder.getMainFrame().getDirectoryTree().saveSettings();
				// exit
				System.exit(0);
			}
		}
	}

	public MainMenu(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
		FileMenu = createFileMenu();
		ServerMenu = createServerMenu();
		DirectoryMenu = createDirectoryMenu();
		HelpMenu = createHelpMenu();

		// The order of these add calls, not the creation order above, sets the left-to-right order
		// in the bar: File, Server, Directory, Help.
		add(FileMenu);
		add(ServerMenu);
		add(DirectoryMenu);
		add(HelpMenu);
	}

	/**
	 * Creates the file menu
	 */
	private JMenu createFileMenu() {
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		JMenuItem menuItem;

		menuItem = new JMenuItem(actionHolder.getActionRenameFile());
		menu.add(menuItem);
		
		menuItem = new JMenuItem(actionHolder.getActionDeleteFile());
		menu.add(menuItem);
		
		// file transfer submenu
		JMenu submenu = new JMenu("Transfer");
		// Upload and download are nested in a Transfer submenu; T selects it while the File menu
		// is open.
		submenu.setMnemonic(KeyEvent.VK_T);

		menuItem = new JMenuItem(actionHolder.getActionUpload());
		submenu.add(menuItem);
		
		menuItem = new JMenuItem(actionHolder.getActionDownload());
		submenu.add(menuItem);
		
		menu.add(submenu);
		
		menuItem = new JMenuItem(actionHolder.getActionFileComment());
		menu.add(menuItem);
		
		menu.addSeparator();
		
		menuItem = new JMenuItem(actionHolder.getActionReload());
		menu.add(menuItem);
		
		menu.addSeparator();

		// X is the mnemonic inside the open menu, while Ctrl+Q triggers Exit without opening the
		// menu.
		menuItem = new JMenuItem("Exit", KeyEvent.VK_X);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_MASK));
		menuItem.addActionListener(new ExitListener());
		menu.add(menuItem);

		return menu;
	}

	/**
	 * Creates the directory menu
	 */	
	private JMenu createDirectoryMenu() {
		JMenu menu = new JMenu("Directory");
		menu.setMnemonic(KeyEvent.VK_D);
		JMenuItem menuItem;

		menuItem = new JMenuItem(actionHolder.getActionCreateDirectory());
		menu.add(menuItem);
		menuItem = new JMenuItem(actionHolder.getActionRenameDirectory());
		menu.add(menuItem);
		menuItem = new JMenuItem(actionHolder.getActionDeleteDirectory());
		menu.add(menuItem);

		return menu;
	}
	
	/**
	 * Creates the server menu
	 */
	private JMenu createServerMenu() {
		JMenu menu = new JMenu("Server");
		menu.setMnemonic(KeyEvent.VK_S);
		
		JMenuItem menuItem;
		
		menuItem = new JMenuItem(actionHolder.getActionConnect());
		menu.add(menuItem);
		
		menuItem = new JMenuItem(actionHolder.getActionDisconnect());
		menu.add(menuItem);
		
		return menu;
	}

	/**
	 * Creates the help menu
	 */
	private JMenu createHelpMenu() {
		JMenu menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);

		JMenuItem menuItem;
		
		menuItem = new JMenuItem(actionHolder.getActionAbout());
		menu.add(menuItem);
		
		return menu;
	}
}
