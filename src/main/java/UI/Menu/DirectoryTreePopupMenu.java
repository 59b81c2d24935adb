/*
 * Context menu for the directory tree, built once in the constructor from the ActionHolder's
 * actions in three groups split by separators: upload, then create, delete and rename directory,
 * then reload.
 */
package UI.Menu;

import UI.ActionHolder;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DirectoryTreePopupMenu extends JPopupMenu {
	private ActionHolder actionHolder;

	public DirectoryTreePopupMenu(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
		JMenuItem menuItem;

		// Each item wraps an Action, so its label and enabled state follow that Action when it is
		// enabled or disabled elsewhere.
		menuItem = new JMenuItem(actionHolder.getActionUpload());
		add(menuItem);

		// separator
		addSeparator();

		menuItem = new JMenuItem(actionHolder.getActionCreateDirectory());
		add(menuItem);

		menuItem = new JMenuItem(actionHolder.getActionDeleteDirectory());
		add(menuItem);

		menuItem = new JMenuItem(actionHolder.getActionRenameDirectory());
		add(menuItem);

		// separator
		addSeparator();

		menuItem = new JMenuItem(actionHolder.getActionReload());
		add(menuItem);

	}
}
