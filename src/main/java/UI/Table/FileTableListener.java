/*
 * Keeps the enabled state of the file actions in step with the file table's row selection. With no
 * selection, delete, rename, download and comment are all off, and with one row all four are on.
 * With several rows, only delete and download stay on. It reacts once each selection change has
 * settled.
 */
package UI.Table;

import UI.ActionHolder;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileTableListener implements ListSelectionListener {

	private ActionHolder actionHolder;
	
	public FileTableListener(ActionHolder actionHolder) {
		this.actionHolder = actionHolder;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

		// Skips intermediate events during a drag or shift-click, so the actions are toggled once,
		// on the final selection.
		if (e.getValueIsAdjusting()) {
			return;
		} else {
			DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) e
					.getSource();

			// An empty selection reports -1 for both indexes. Otherwise max minus min is 0 for a
			// single row, and a selection such as rows 2 and 5 gives 3 and counts as several.
			if (selectionModel.getMaxSelectionIndex() == -1
					&& selectionModel.getMinSelectionIndex() == -1) {
				actionHolder.getActionDeleteFile().setEnabled(false);
				actionHolder.getActionRenameFile().setEnabled(false);
				actionHolder.getActionDownload().setEnabled(false);
				actionHolder.getActionFileComment().setEnabled(false);

			} else if (selectionModel.getMaxSelectionIndex()
					- selectionModel.getMinSelectionIndex() == 0) {
				// only one row is selected. Enable all buttons. No
				// need to check for special selections, i.e. comment
				// icon.
				actionHolder.getActionDeleteFile().setEnabled(true);
				actionHolder.getActionRenameFile().setEnabled(true);
				actionHolder.getActionDownload().setEnabled(true);
				actionHolder.getActionFileComment().setEnabled(true);
			} else {
				actionHolder.getActionDeleteFile().setEnabled(true);
				actionHolder.getActionRenameFile().setEnabled(false);
				actionHolder.getActionDownload().setEnabled(true);
				actionHolder.getActionFileComment().setEnabled(false);
			}
		}
	}
}
