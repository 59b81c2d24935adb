/*
 * Draws file table cells by picking an icon per column, then letting DefaultTableCellRenderer
 * supply the text and selection styling. Column 4 gets a comment icon when the file has a comment,
 * and the name column gets a MIME icon chosen from the file's type. Other columns get no icon.
 */
package UI.Table;

import Misc.MimeIcons;

import ch.renrinia.JWS.JWSFileInfo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FileTableCellRenderer extends DefaultTableCellRenderer {

	MimeIcons mimeIcons = new MimeIcons();
	
	public FileTableCellRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The cast means this renderer works only on tables whose model is a FileTableModel.
		FileTableModel fileTableModel = (FileTableModel) table.getModel();
		JWSFileInfo fileInfo = fileTableModel.getFileInfo(row);

		//
		// comment column
		//
		if (column == 4) {

			if (fileInfo.getHasComment()) {
				setIcon(new ImageIcon(FileTableCellRenderer.class
						.getResource("/images/comment.png")));
			} else {
				setIcon(null);
			}
		}
		
		//
		// filename
		//
		else if (column == 0) {
	
			setIcon(new ImageIcon(mimeIcons.getMimeIconURL(fileInfo.getType())));
			
		}
		// all other columns
		else {
			// The icon must be cleared explicitly: a single renderer component paints every cell
			// and would otherwise keep the last icon it was given.
			setIcon(null);
		} 
		
		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}
	
	
}
