package UI.Table;

import UI.ActionHolder;
import UI.Tree.DirectoryTreeNode;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.Exception.JWSExceptionOrigin;
import ch.renrinia.JWS.JWSFileInfo;
import ch.renrinia.JWS.JWebStorageInterface;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public final class FileTableModel extends AbstractTableModel {

	/**
	 * webstorage stays null until readFiles opens a directory node.
	 */
	public FileTableModel(ActionHolder actionHolder) {
		super();
		entries = new ArrayList<JWSFileInfo>();
		this.actionHolder = actionHolder;
	}

	/**
	 * Return number of objects in table
	 */
	@Override
	public int getRowCount() {
		return entries.size();
	}

	/**
	 * Return number of columns in table
	 */
	@Override
	public int getColumnCount() {
		return columnname.length;
	}

	/**
	 * Return value at a specific position
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		JWSFileInfo entry;

		if (rowIndex > entries.size() - 1) {
			return null;
		} else if (columnIndex > columnname.length - 1) {
			return null;
		}
		entry = entries.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return entry.getName();
			case 1:
				return formatBytes(entry.getSize());
			case 2:
				return entry.getCreated();
			case 3:
				return entry.getModified();
			case 4:
				// The comment column holds no text; FileTableCellRenderer draws the icon from the
				// file info.
				return "";
		}
		return null;
	}

	/**
	 * Set content at specific position
	 * 
	 * A rename is only possible if:
	 * - aValue is not null
	 * - aValue has to be a String
	 * - columnIndex has to equal 0 (Name column)
	 * - rowIndex has to be inside entries.size()
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (aValue == null ||
				columnIndex != 0 ||
				rowIndex < 0 ||
				rowIndex > entries.size() - 1) {
			return;
		}

		if (!(aValue instanceof String)) {
			return;
		}

		String name = (String)aValue;
		JWSFileInfo fileInfo = entries.get(rowIndex);
		
		try {
			// The server rename runs first, and the local name changes only if it succeeds. The
			// cell update below fires either way, so a failed rename repaints the old name.
			webstorage.renameFile(fileInfo.getId(), name);
			fileInfo.setName(name);
		} catch (JWSException ex) {
			JOptionPane.showMessageDialog(
					actionHolder.getMainFrame(),
					ex.getMessage(), 
					"Error Message",
					JOptionPane.ERROR_MESSAGE);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * For changing display name
	 */
	@Override
	public String getColumnName(int column) {
		if (column > columnname.length - 1) {
			return null;
		}
		return columnname[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the name column is editable, and an edit goes through setValueAt, which renames the
		// file on the server.
		return (columnIndex == 0) ? true : false;
	}

	/**
	 * Add an entry at the given position
	 */
	public void addEntry(JWSFileInfo entry, int pos) {
		// pos equal to size() appends, as with ArrayList.add.
		if (entry == null || pos > entries.size()) {
			return;
		}
		entries.add(pos, entry);
		fireTableRowsInserted(pos, pos);
	}

	/**
	 * Add an entry to the end
	 */
	public void addEntry(JWSFileInfo entry) {
		if (entry == null) {
			return;
		}
		entries.add(entry);
		// After adding the third entry, size() is 3, so row 2 is reported as inserted.
		fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
	}

	/**
	 * Empty the table
	 */
	public void clear() {
		entries.clear();
		// The columns stay, so FileTable keeps its settings for the comment column.
		fireTableDataChanged();
	}

	public JWSFileInfo getFileInfo(int row) {
		if (row < 0 || row > entries.size() - 1) {
			return null;
		}
		return entries.get(row);
	}

	/**
	 * Renames a single file
	 * 
	 * @param row   the row in table
	 * @param newname  the new name
	 * @throws JWSException
	 */
	public void renameFile(int row, String newname) throws JWSException {

		// An empty or null name is ignored silently. A server failure propagates to the caller,
		// unlike setValueAt, which shows a dialog.
		if (row < 0 || row > entries.size() - 1 || newname == null
				|| newname.isEmpty()) {
			return;
		}

		JWSFileInfo fileInfo = entries.get(row);

		webstorage.renameFile(fileInfo.getId(), newname);
		fileInfo.setName(newname);

		// no reload needed - paths are the same, but names are not
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Reads filelist into table.
	 * 
	 * If the last component of tp is a directory, read all files in that
	 * directory and place them in the file table's model.
	 * 
	 * @param tp
	 * @throws JWSException
	 */
	public void readFiles(TreePath tp) throws JWSException {

		LinkedList<JWSFileInfo> files = null;

		DirectoryTreeNode node = (DirectoryTreeNode) tp.getLastPathComponent();

		FileTableModel fileTableModel = (FileTableModel) actionHolder.getMainFrame().getFileTable().getModel();

		if (node.getNodetype() == DirectoryTreeNode.Type.DIRECTORY) {
			files = node.getFiles();
			// The storage is taken from the node before loading, so later renames and deletes go
			// to the storage that listed these files.
			fileTableModel.webstorage = node.getWebStorage();
			// delete data in model
			fileTableModel.clear();
			// A null list leaves the table empty.
			if (files == null) {
				// just refresh table in case we have selected an empty
				// directory or the list is invalid
				fileTableModel.fireTableDataChanged();
				return;
			}
			// Put everything into model
			for (JWSFileInfo fileInfo : files) {
				fileTableModel.addEntry(fileInfo);
			}
			fileTableModel.fireTableDataChanged();
			
		} else {
			// either table was already empty or it is not a directory, i.e.
			// a file
			fileTableModel.clear();
			fileTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Deletes all entries with the indexes specified in rows and the same file
	 * id on the WebStorage
	 * 
	 * @param rows
	 * @throws JWSException
	 */
	public void deleteRows(int[] rows) throws JWSException {
		if (rows == null || rows.length == 0) {
			return;
		}

		// Entries are collected first and removed after the loop. Removing inside the loop would
		// shift later rows and make the remaining indexes point at the wrong files.
		ArrayList<JWSFileInfo> to_be_deleted = new ArrayList<JWSFileInfo>();

		for (int row : rows) {
			JWSFileInfo fileInfo = entries.get(row);
			if (fileInfo != null) {
				// A failure stops the loop. Files already deleted on the server stay in the table
				// until the next reload.
				webstorage.deleteFile(fileInfo.getId());
			}

			to_be_deleted.add(fileInfo);
		}

		// removeAll returns false only if nothing was removed, so a partial removal does not
		// throw.
		if (entries.removeAll(to_be_deleted) != true) {
			throw new JWSException("File table not properly updated", null,
					JWSExceptionOrigin.LOGIC);
		}

		fireTableDataChanged();
	}

	/**
	 * Useful for converting size in bytes to string => 1.4 kB
	 * 
	 * @param size
	 * @return
	 */
	private String formatBytes(int size) {
		// size is an int, so the largest value shown is 2147483647 B, which is 2.0 GB. Example:
		// 1500 B gives 1500 / 1024 = 1.46, times 10 is 14.6, rounded to 15, divided by 10 is 1.5
		// kB.
		if (size == 0) {
			return "0 B";
		} else if (size < 1024) {
			return size + " B";
		} else {
			double GIG = Math.pow(1024, 3);
			if (size >= GIG) { // Gig
				double gigs = Math.round(size / GIG * 10) / 10.0;
				return gigs + " GB";
			} else { // Meg
				double MEG = Math.pow(1024, 2);
				if (size >= MEG) {
					// Example: 5000000 B gives 5000000 / 1048576 = 4.77, times 10 is 47.7, rounded
					// to 48, which gives 4.8 MB.
					double megs = Math.round(size / MEG * 10) / 10.0;
					return megs + " MB";
				} else { // kB
					double kilos = Math.round(size / 1024.0 * 10) / 10.0;
					return kilos + " kB";
				}
			}
		}
	}

	/**
	 * Index 4 is the comment column. That index is hard-coded in getValueAt, FileTable and
	 * FileTableCellRenderer, so reordering these names breaks those places.
	 */
	private String[] columnname = { "Name", "Size", "Created", "Modified", "" };

	private ArrayList<JWSFileInfo> entries = null;

	private ActionHolder actionHolder;
	
	private JWebStorageInterface webstorage = null;

}
