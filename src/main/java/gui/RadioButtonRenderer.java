/*
 * Renders every non-null cell as one shared, centered radio button whose checked state follows row
 * selection rather than the cell value. Null cells yield no component.
 */
package gui;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class RadioButtonRenderer implements TableCellRenderer {
    private final JRadioButton radioButton = new JRadioButton();

    /**
     * Width of the shared button component as it is currently sized.
     */
    final int getButtonWidth() {
        return radioButton.getWidth();
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean cellHasFocus, int row, int column) {
        if (object == null) {
            return null;
        } else {
            radioButton.setHorizontalAlignment(SwingConstants.CENTER);
            radioButton.setSelected(isSelected);
            return radioButton;
        }
    }
}
