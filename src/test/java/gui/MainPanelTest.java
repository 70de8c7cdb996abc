/*
 * Tests the main panel's path from the design wizard to the schematic and data tabs. It also holds
 * helpers that the other tests reuse: dataTable finds the sweep table, gainDbAt reads the gain
 * nearest a frequency, and design drives the wizard. The wizard's fields are read directly, which
 * works because the class is in the gui package.
 */
package gui;

import static gui.GuiTestSupport.press;
import static gui.GuiTestSupport.waitDialog;
import static gui.GuiTestSupport.find;
import static gui.GuiTestSupport.mainPanel;
import static gui.GuiTestSupport.onEdt;
import static gui.GuiTestSupport.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import circuit.units.ValueFormat;
import filter.Topology;

public class MainPanelTest
{
    static JTable dataTable(MainPanel panel)
    {
        // The sweep table is recognized as the only table under the tabs with six columns. Column
        // 0 holds frequency and column 2 holds gain in dB.
        return find(tabs(panel), JTable.class, t -> t.getColumnCount() == 6);
    }

    /** Gain in dB of the data row nearest the frequency. */
    static double gainDbAt(JTable table, double freq)
    {
        // A linear scan keeps the row whose frequency lies closest to the target. On a tie, the
        // earlier row is kept because the comparison is strict.
        int best = 0;
        for (int i = 0; i < table.getRowCount(); i++)
        {
            double f = ValueFormat.parseValue((String) table.getValueAt(i, 0));
            if (Math.abs(f - freq) < Math.abs(ValueFormat.parseValue((String) table.getValueAt(best, 0)) - freq))
            {
                best = i;
            }
        }
        return Double.parseDouble((String) table.getValueAt(best, 2));
    }

    /**
     * Sets the order, presses Calc to fill the design table, selects the last row whose first
     * column equals the approximation name, and presses OK. It must run on the test thread, since
     * it calls onEdt itself.
     */
    static WizardPanel design(MainPanel panel, String order, String approximation) throws Exception
    {
        WizardPanel wizard = find(panel, WizardPanel.class, w -> true);
        onEdt(() -> {
            wizard.orderField.setText(order);
            wizard.calcButton.doClick();
            for (int i = 0; i < wizard.designTable.getRowCount(); i++)
            {
                if (approximation.equals(wizard.designTable.getValueAt(i, 0)))
                {
                    wizard.designTable.setRowSelectionInterval(i, i);
                }
            }
            wizard.okButton.doClick();
        });
        return wizard;
    }

    @Test
    public void wizardDesignReachesSchematicAndData() throws Exception
    {
        MainPanel panel = mainPanel();
        design(panel, "4", "Butterworth");
        onEdt(() -> {
            // After OK, tab 1 is selected. The stage combo, recognized by its Integer items, lists
            // 2 stages for order 4.
            assertEquals(1, tabs(panel).getSelectedIndex());
            JComboBox<?> stages = find(tabs(panel), JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Integer);
            assertEquals(2, stages.getItemCount());
            // The gain is -3 dB at 1 kHz and stays within 0.01 dB of flat at 100 Hz.
            assertEquals(-3.0, gainDbAt(dataTable(panel), 1000), 0.1);
            assertTrue(gainDbAt(dataTable(panel), 100) > -0.01);
        });
    }

    @Test
    public void impossibleOrderShowsErrorAndNoRow() throws Exception
    {
        MainPanel panel = mainPanel();
        WizardPanel wizard = find(panel, WizardPanel.class, w -> true);
        // invokeLater is used instead of onEdt because the error dialog is modal: the Calc click
        // does not return until OK is pressed, so invokeAndWait would wait forever.
        SwingUtilities.invokeLater(() -> {
            wizard.orderField.setText("11");
            wizard.calcButton.doClick();
        });
        JDialog dialog = waitDialog(Messages.getString("Sch.TitleError"));
        assertTrue(find(dialog.getContentPane(), JLabel.class, l -> l.getText() != null && l.getText().contains("11")) != null);
        press(dialog, "OK");
        // Once the error has been dismissed, the design table must have no rows.
        onEdt(() -> assertEquals(0, wizard.designTable.getRowCount()));
    }

    @Test
    public void catalogueRecalcShowsStageSweep() throws Exception
    {
        MainPanel panel = mainPanel();
        SchematicPanel rev = find(panel, SchematicPanel.class, p -> true);
        onEdt(() -> {
            // The catalogue combo is recognized by its Topology items. Recalc switches to tab 2
            // and sweeps 1000 points.
            JComboBox<?> catalogue = find(rev, JComboBox.class, c -> c.getItemAt(0) instanceof Topology);
            catalogue.setSelectedItem(Topology.HighpassTwoPoleSallenKey);
            find(rev, JButton.class, b -> Messages.getString("Sch.BtnRecalc").equals(b.getText())).doClick();
            assertEquals(2, tabs(panel).getSelectedIndex());
            JTable data = dataTable(panel);
            assertEquals(1000, data.getRowCount());
            // The passband gain is 2, which is about 6.02 dB. At 100 Hz the gain must lie 40 dB
            // lower, within 0.5 dB.
            assertEquals(ValueFormat.toDecibels(2.0), gainDbAt(data, 1e5), 0.01);
            assertEquals(-40 + ValueFormat.toDecibels(2.0), gainDbAt(data, 100), 0.5);
        });
    }

    @Test
    public void linearBoxBeforeAnyDataIsKeptForTheNextDesign() throws Exception
    {
        MainPanel panel = mainPanel();
        ChartPanel chart = find(panel, ChartPanel.class, c -> true);
        onEdt(() -> {
            // Three clicks on the linear box, an odd count, leave it checked while no data exists
            // yet.
            JCheckBox linear = find(chart, JCheckBox.class, c -> true);
            linear.doClick();
            linear.doClick();
            linear.doClick();
        });
        design(panel, "4", "Butterworth");
        onEdt(() -> {
            // The cursor starts at the domain centre: the arithmetic mean of the limits when linear.
            double cursor = ValueFormat.parseValue(find(chart, JTextField.class, f -> true).getText());
            // The numbers fit limits of 10 Hz and 100 kHz: (10 + 100000) / 2 = 50005.
            assertEquals(50005.0, cursor, 1.0);
        });
    }
}
