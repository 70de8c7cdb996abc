package gui;

import javax.swing.table.DefaultTableModel;

/**
 * Table model with the given columns and no rows; only the first column is editable.
 */
final class FirstColumnEditableModel extends DefaultTableModel {

    FirstColumnEditableModel(Object[] columnNames) {
        super(columnNames, 0);
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return col == 0;
    }

}
