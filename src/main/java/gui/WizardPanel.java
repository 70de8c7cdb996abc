/*
 * Reads the form into a FilterSpec and asks FilterDesign.designAll for candidate designs when Calc
 * is pressed, then lists them in the table. Selecting a row enables OK and plots that design's
 * step response. OK passes the selected design to mainPanel.showSweep, after rebuilding it first
 * when a topology other than the default multiple-feedback one is chosen. The fields designs and
 * spec are replaced together only after a successful calculation, and table row i always shows
 * designs.get(i).
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import circuit.units.ValueFormat;
import filter.FilterDesign;
import filter.FilterException;
import filter.FilterSpec;
import filter.FilterType;
import filter.Pair;
import filter.PoleTopology;

/**
 * Wizard tab: the filter specification, the list of candidate designs with the step response of
 * the selected one, and the button that takes it into the other tabs.
 */
final class WizardPanel extends JComponent implements ActionListener, ListSelectionListener
{
    final JComboBox<FilterType> typeBox = new JComboBox<>(FilterType.values());
    final JComboBox<PoleTopology> topologyBox = new JComboBox<>(PoleTopology.values());
    /**
     * The default texts are parsed with metric prefixes by ValueFormat.parseValue, so "1k" is 1000
     * and "1m" is 0.001. Order and Q start blank, which means a free order and a Q of 0.
     */
    final JTextField gainField = new JTextField("1", 6);
    final JTextField freqField = new JTextField("1k", 6);
    final JTextField widthField = new JTextField("100", 6);
    final JTextField stopFreqField = new JTextField("10k", 6);
    final JTextField stopWidthField = new JTextField("1k", 6);
    final JTextField cornerAttField = new JTextField("3", 6);
    final JTextField stopAttField = new JTextField("40", 6);
    final JTextField rippleField = new JTextField("1", 6);
    final JTextField orderField = new JTextField("", 6);
    final JTextField qField = new JTextField("", 6);
    final JTextField delayField = new JTextField("1m", 6);
    final JTextField phaseField = new JTextField("0", 6);
    final JButton calcButton = new JButton(Messages.getString("Chart.BtnCalc"));
    final JButton okButton = new JButton(Messages.getString("Btn.OK"));
    /**
     * These columns match the row arrays that calculate adds: approximation, order, section count
     * and last section Q.
     */
    final JTable designTable = new JTable(new NonEditableTableModel(new String[] {
        Messages.getString("FltType"), Messages.getString("FltOrder"),
        Messages.getString("FltStageNumber"), Messages.getString("FltQ")}));
    private final JLabel freqLabel = new JLabel("", SwingConstants.RIGHT);
    private final JLabel widthLabel = new JLabel("", SwingConstants.RIGHT);
    private final SpectrumPlot stepPlot = new SpectrumPlot();
    private final MainPanel mainPanel;
    /**
     * Holds FilterDesign objects in table-row order, so a selected row index is also an index into
     * this list.
     */
    private ArrayList designs = new ArrayList();
    /**
     * The spec from the last successful calculation. accept builds from it, so edits made to the
     * form after Calc have no effect until Calc is pressed again.
     */
    private FilterSpec spec;

    WizardPanel(MainPanel panel)
    {
        mainPanel = panel;
        setLayout(new BorderLayout());
        // accept uses designAll's designs unchanged only for this topology; any other selection
        // triggers a rebuild.
        topologyBox.setSelectedItem(PoleTopology.MultipleFeedback_SingleEndedInput);

        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.insets = new Insets(2, 2, 2, 2);
        con.fill = GridBagConstraints.HORIZONTAL;
        // One constraints object is shared by all rows, and addRow advances gridy, so each call
        // lands on the next row.
        con.gridy = 0;
        addRow(form, con, new JLabel(Messages.getString("FltType"), SwingConstants.RIGHT), typeBox);
        addRow(form, con, new JLabel(Messages.getString("FltTopology"), SwingConstants.RIGHT), topologyBox);
        addRow(form, con, label("FltGain"), gainField);
        addRow(form, con, freqLabel, freqField);
        addRow(form, con, widthLabel, widthField);
        addRow(form, con, label("FltStopbandFreq"), stopFreqField);
        addRow(form, con, label("FltStopbandWidth"), stopWidthField);
        addRow(form, con, label("FltCornerFreqAtt"), cornerAttField);
        addRow(form, con, label("FltStopbandAtt"), stopAttField);
        addRow(form, con, label("FltRipple"), rippleField);
        addRow(form, con, label("FltOrder"), orderField);
        addRow(form, con, label("FltQ"), qField);
        addRow(form, con, label("FltTimeDelay"), delayField);
        addRow(form, con, label("FltPhaseShift"), phaseField);
        JPanel buttons = new JPanel();
        buttons.add(calcButton);
        buttons.add(okButton);
        // gridy already points past the last field row, so the buttons go below it and span both
        // columns.
        con.gridx = 0;
        con.gridwidth = 2;
        form.add(buttons, con);

        designTable.getTableHeader().setReorderingAllowed(false);
        designTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JSplitPane results = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(designTable), stepPlot);
        results.setResizeWeight(0.4);
        JPanel left = new JPanel(new BorderLayout());
        left.add(form, BorderLayout.NORTH);
        add(left, BorderLayout.WEST);
        add(results, BorderLayout.CENTER);

        // Sets the labels for the first selected type; later type changes reach showTypeLabels
        // through actionPerformed.
        showTypeLabels();
        // OK stays off until valueChanged sees a selected row.
        okButton.setEnabled(false);
        typeBox.addActionListener(this);
        calcButton.addActionListener(this);
        okButton.addActionListener(this);
        designTable.getSelectionModel().addListSelectionListener(this);
    }

    private static JLabel label(String key)
    {
        return new JLabel(Messages.getString(key), SwingConstants.RIGHT);
    }

    private static void addRow(JPanel form, GridBagConstraints con, JComponent label, JComponent field)
    {
        con.gridx = 0;
        con.gridwidth = 1;
        form.add(label, con);
        con.gridx = 1;
        form.add(field, con);
        // Advancing gridy here is what stacks the rows without the caller tracking positions.
        con.gridy++;
    }

    /** Bandpass and bandstop filters are specified by their centre and band width. */
    private boolean isBand()
    {
        return typeBox.getSelectedItem() == FilterType.Bandpass || typeBox.getSelectedItem() == FilterType.Bandstop;
    }

    private void showTypeLabels()
    {
        freqLabel.setText(Messages.getString(isBand() ? "FltCenterFreq" : "FltCornerFreq"));
        // Only Bandstop renames the width field; Bandpass keeps the passband-width label.
        widthLabel.setText(Messages.getString(typeBox.getSelectedItem() == FilterType.Bandstop ? "FltRejectionBand" : "FltPassbandWidth"));
    }

    private static double parse(JTextField field)
    {
        String text = field.getText();
        // Blank optional fields become 0.0. Non-blank text without a number makes parseValue throw
        // NumberFormatException, which calculate reports.
        return text.trim().isEmpty() ? 0.0 : ValueFormat.parseValue(text);
    }

    private FilterSpec readSpec()
    {
        boolean band = isBand();
        // Gain and frequency skip parse, so they get no blank-means-zero default.
        double freq = ValueFormat.parseValue(freqField.getText());
        // Any non-blank order text fixes the order through Integer.parseInt; for example, "4"
        // gives fixedOrder true with order 4, and blank gives false with order 0.
        boolean fixedOrder = !orderField.getText().trim().isEmpty();
        // The single frequency field feeds either cornerFreq or centerFrequency. For Bandpass with
        // "1k", cornerFreq is -1.0 and centerFrequency is 1000.
        return new FilterSpec(ValueFormat.parseValue(gainField.getText()), fixedOrder,
            fixedOrder ? Integer.parseInt(orderField.getText().trim()) : 0, parse(qField),
            parse(cornerAttField), parse(stopAttField), parse(rippleField), band ? -1.0 : freq,
            parse(stopFreqField), band ? freq : -1.0, parse(widthField), parse(stopWidthField),
            parse(delayField), parse(phaseField));
    }

    private void showError(String message)
    {
        JOptionPane.showMessageDialog(this, message, Messages.getString("Sch.TitleError"), JOptionPane.ERROR_MESSAGE);
    }

    /** Designs every approximation for the specification and lists them. */
    private void calculate()
    {
        FilterSpec newSpec;
        ArrayList newDesigns;
        try
        {
            // Both results go into locals first, so any failure below leaves the previous spec,
            // designs and table as they were.
            newSpec = readSpec();
            newDesigns = FilterDesign.designAll((FilterType) typeBox.getSelectedItem(), newSpec);
        }
        catch (NumberFormatException e)
        {
            // Raised by parseValue or Integer.parseInt on non-numeric input.
            showError(Messages.getString("ExValNotNumber"));
            return;
        }
        catch (FilterException | ArithmeticException e)
        {
            showError(e.getMessage());
            return;
        }
        // spec and designs are committed together, so accept and valueChanged always see a
        // matching pair.
        spec = newSpec;
        designs = newDesigns;
        DefaultTableModel model = (DefaultTableModel) designTable.getModel();
        // Old rows are dropped before adding new ones in designs order, which keeps row index
        // equal to list index.
        model.setRowCount(0);
        for (Object o : designs)
        {
            FilterDesign design = (FilterDesign) o;
            model.addRow(new Object[] {design.approximation.toString(), Integer.toString(design.spec.order),
                Integer.toString(design.sections.size()), ValueFormat.formatGeneral(design.lastSectionQ())});
        }
        // OK stays off until a row of the new list is selected.
        okButton.setEnabled(false);
    }

    /** Takes the selected design, built with the chosen topology, into the other tabs. */
    private void accept()
    {
        // The index is -1 when nothing is selected, and then nothing happens.
        int row = designTable.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        FilterDesign design = (FilterDesign) designs.get(row);
        PoleTopology topology = (PoleTopology) topologyBox.getSelectedItem();
        // For any non-default topology, the same filter type and approximation are rebuilt with
        // the chosen topology.
        if (topology != PoleTopology.MultipleFeedback_SingleEndedInput)
        {
            try
            {
                // Passing a clone means the new design writes into its own copy, while the stored
                // spec stays as calculated for later choices.
                design = FilterDesign.create(design.filterType, spec.clone(), design.approximation, topology);
            }
            catch (FilterException | ArithmeticException e)
            {
                // When the exception carries no message, the topology name is shown through the
                // not-implemented message key.
                showError(e.getMessage() != null ? e.getMessage()
                    : Messages.format("ExTopologyNotImplemented1", topology.toString()));
                return;
            }
        }
        mainPanel.showSweep(design);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // One listener serves three sources, told apart by object identity.
        Object source = e.getSource();
        if (source == typeBox)
        {
            showTypeLabels();
        }
        else if (source == calcButton)
        {
            calculate();
        }
        else if (source == okButton)
        {
            accept();
        }
    }

    /** Shows the step response of the selected design. */
    @Override
    public final void valueChanged(ListSelectionEvent e)
    {
        int row = designTable.getSelectedRow();
        // The button state follows the selection before the adjusting check, so it updates even
        // while a selection is still changing.
        okButton.setEnabled(row >= 0);
        // Skips intermediate selection events and an empty selection, so each final row is plotted
        // only once.
        if (e.getValueIsAdjusting() || row < 0)
        {
            return;
        }
        ArrayList points = new ArrayList();
        // Each Pair's time and value become a SweepPoint, with the value as a one-element array
        // and the last three arguments null.
        for (Object o : ((FilterDesign) designs.get(row)).buildStepResponse())
        {
            Pair p = (Pair) o;
            points.add(new SweepPoint(p.time, new double[] {p.value}, null, null, null));
        }
        stepPlot.setData(points, false, true, Color.BLUE);
    }
}
