/*
 * Table whose only editable column is the third one (index 2); all other cells are read-only.
 */
package gui;

import javax.swing.table.TableModel;

final class EditableTable extends SelectAllTable {
    EditableTable(TableModel model) {
        super(model);
    }

    @Override
    public final boolean isCellEditable(int row, int col) {
        return col == 2;
    }
}
