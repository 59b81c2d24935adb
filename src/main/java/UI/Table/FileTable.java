/*
 * Shows the files of the selected directory, backed by a FileTableModel it creates itself. The
 * constructor sets the table's look, installs the icon renderer, pins the comment column narrow,
 * registers a selection listener that toggles the file actions, and attaches a context menu.
 */
package UI.Table;

import UI.ActionHolder;
import UI.Menu.FileTablePopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Displays the files.
 * 
 */

public final class FileTable extends JTable {

	private FileTableModel model;
	private ActionHolder actionHolder;
	private FileTablePopupMenu fileTablePopup;

	/**
	 * Popup menu listener
	 * 
	 */
	private class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			// Both press and release are checked because platforms differ in which of them is the
			// popup trigger; isPopupTrigger filters out every other click.
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				fileTablePopup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public FileTable(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
		model = new FileTableModel(actionHolder);
		this.setModel(model);

		// table appearance
		this.setColumnSelectionAllowed(false);
		this.setShowGrid(true);
		this.setShowVerticalLines(false);
		this.setShowHorizontalLines(true);
		this.setFillsViewportHeight(true);

		// set cell renderer
		setDefaultRenderer(getColumnClass(0), new FileTableCellRenderer());
		// FileTableModel does not override getColumnClass, so both calls register for Object. The
		// second call replaces the first, and one renderer draws every column, choosing the icon
		// by column index.
		setDefaultRenderer(getColumnClass(4), new FileTableCellRenderer());

		//
		// comment column: make it small and fixed
		//
		getColumnModel().getColumn(4).setPreferredWidth(12);
		// Equal preferred, max and min widths of 12 pixels with resizing off pin the comment icon
		// column. Index 4 relies on the model's column order.
		getColumnModel().getColumn(4).setMaxWidth(12);
		getColumnModel().getColumn(4).setMinWidth(12);
		getColumnModel().getColumn(4).setResizable(false);

		// selection listener for enabling/disabling certain actions
		FileTableListener fileTableListener = new FileTableListener(actionHolder);
		getSelectionModel().addListSelectionListener(fileTableListener);

		// context menu
		fileTablePopup = new FileTablePopupMenu(actionHolder);
		addMouseListener(new PopupListener());

	}

}
