package gui;

import javax.swing.table.TableModel;

/**
 * Table whose only editable cells are in the fourth view column (index 3), regardless of what the
 * model reports.
 */
final class TableWithEditableColumn extends SelectAllTable {
    TableWithEditableColumn(TableModel model) {
        super(model);
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return col == 3;
    }
}
