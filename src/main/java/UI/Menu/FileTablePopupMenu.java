/*
 * Context menu for the file table, built once from the ActionHolder's actions in four groups split
 * by separators: upload and download, delete and rename, comment, then reload; FileTable shows it
 * when the platform's popup trigger fires.
 */
package UI.Menu;

import UI.ActionHolder;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FileTablePopupMenu extends JPopupMenu {
	private ActionHolder actionHolder;

	public FileTablePopupMenu(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
		JMenuItem menuItem;

		menuItem = new JMenuItem(actionHolder.getActionUpload());
		add(menuItem);

		menuItem = new JMenuItem(actionHolder.getActionDownload());
		add(menuItem);

		// separator
		addSeparator();

		// These items mirror their Actions' enabled flags, so FileTableListener greys out rename
		// and comment here when several rows are selected.
		menuItem = new JMenuItem(actionHolder.getActionDeleteFile());
		add(menuItem);

		menuItem = new JMenuItem(actionHolder.getActionRenameFile());
		add(menuItem);

		// separator
		addSeparator();

		menuItem = new JMenuItem(actionHolder.getActionFileComment());
		add(menuItem);

		// separator
		addSeparator();

		menuItem = new JMenuItem(actionHolder.getActionReload());
		add(menuItem);

	}
}
