package gui;

import javax.swing.table.TableModel;

/**
 * Only the fourth column (index 3) can be edited; every other column is read-only.
 */
final class TableWithEditableColumn extends SelectAllTable {
    TableWithEditableColumn(TableModel xmodel) {
        super(xmodel);
    }

    @Override
    public final boolean isCellEditable(int xrow, int xcol) {
        return xcol == 3;
    }
}
