/*
 * Shows the data tab: a SummaryPanel of labelled values above a single-selection table with one
 * row per response point. showData refills both parts and reselects the row whose frequency is
 * nearest the last one the user picked. That frequency is stored in selectedFreq by the table's
 * selection listener, so the choice carries over from one sweep to the next.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import circuit.units.ValueFormat;
import filter.ResponsePoint;

final class DataPanel extends JComponent implements ListSelectionListener
{
    private final SummaryPanel summaryPanel = new SummaryPanel();
    private final JTable table = new JTable(new NonEditableTableModel(new String[] {
        Messages.getString("Data.HdrFrequency"), Messages.getString("Data.HdrGain"),
        Messages.getString("Data.HdrGainDb"), Messages.getString("Data.HdrPhase"),
        Messages.getString("Data.HdrDelay"), Messages.getString("Data.HdrZin")}));
    /**
     * Starts at 0, so the first fill selects the row nearest 0 Hz, which is the lowest
     * non-negative frequency.
     */
    private double selectedFreq = 0d;

    DataPanel()
    {
        setLayout(new BorderLayout());

        setPreferredSize(new Dimension(600, 480));
        setMinimumSize(new Dimension(600, 200));
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(summaryPanel, BorderLayout.NORTH);
        JScrollPane pane = new JScrollPane(table);
        pane.setBorder(BorderFactory.createTitledBorder(Messages.getString("Data.TitleData")));
        add(pane, BorderLayout.CENTER);

        // User input handling
        table.getSelectionModel().addListSelectionListener(this);
    }

    final void showData(ArrayList summary, ArrayList responses)
    {
        summaryPanel.showItems(summary);

        DefaultTableModel model = (DefaultTableModel)table.getModel();
        // Clearing the rows empties the selection; valueChanged returns on an empty selection, so
        // selectedFreq keeps its value for the search below.
        model.setRowCount(0);
        double minDiff = Double.MAX_VALUE;
        int selection = -1;

        int count = responses.size();
        for (int i = 0; i < count; ++i)
        {
            ResponsePoint resp = (ResponsePoint) responses.get(i);
            double diff = Math.abs(resp.frequency - selectedFreq);
            // The strict comparison keeps the earliest row when two are equally near. With an
            // empty list, selection stays -1 and no row is selected.
            if(minDiff > diff) 
            {
                selection = i;
                minDiff = diff;
            }
            // The frequency column stores the rounded value as text, which valueChanged parses
            // back when a row is selected.
            model.addRow(new Object[] {
                        Double.toString(ValueFormat.roundThreeDecimals(resp.frequency)),
			ValueFormat.formatGeneral(resp.response.abs()),
			ValueFormat.formatGeneral(ValueFormat.toDecibels(resp.response.abs())),
			ValueFormat.formatGeneral(resp.response.angleDegrees()),
			ValueFormat.formatGeneral(resp.groupDelay),
			ValueFormat.formatResistance(resp.inputImpedance)});
        }

        if(selection >= 0)
        {
            // This selection also fires valueChanged, which replaces selectedFreq with this row's
            // rounded frequency.
            table.setRowSelectionInterval(selection, selection);
            table.scrollRectToVisible(new Rectangle(table.getCellRect(selection, 0, true)));
        }
    }

    // User input handling
    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
	// Events that are still adjusting, as during a mouse drag, are skipped; only the final
	// selection is stored.
	if (e.getValueIsAdjusting())
        {
            return;
        }
        ListSelectionModel selectionModel;
	if ((selectionModel = (ListSelectionModel)e.getSource()).isSelectionEmpty())
        {
            return;
        }
        int row = selectionModel.getMinSelectionIndex();
        // The frequency is read back from column 0 of the model, so it is the rounded text value
        // rather than the exact sweep frequency.
        selectedFreq = ValueFormat.parseValue((String)
                    table.getModel().getValueAt(row, 0));
    }
}
