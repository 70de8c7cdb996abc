package gui;

import javax.swing.table.DefaultTableModel;

/**
 * Canned implementation of a TableModel preventing cell editing
 *
 */
final class NonEditableTableModel extends DefaultTableModel {

	NonEditableTableModel(final Object[] columnNames) {
		super(columnNames, 0);
	}

	@Override
	public final boolean isCellEditable(final int row, final int column) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}

}
