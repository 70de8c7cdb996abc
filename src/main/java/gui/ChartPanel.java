/*
 * Builds the chart tab: a results row, frequency controls (from, to, points, linear, amplitude
 * scale), phase limits, the plot and a row of zoom and Calc buttons. setSource stores a network or
 * a circuit and shows its default sweep. Calc re-samples the stored source over the typed range.
 * Each sweep goes through showPoints, which turns ResponsePoint entries into SweepPoint entries
 * for the plot and writes the actual range back into the fields, while MainPanel.showDataSet gets
 * the same list for the data tab. One actionPerformed handler serves every control by comparing
 * the event source.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import circuit.units.ValueFormat;
import filter.FilterDesign;
import filter.FilterStage;
import filter.ResponsePoint;

/**
 * Chart tab: frequency response plot with its frequency and phase controls
 */
public final class ChartPanel extends JComponent implements ActionListener, FocusListener
{
    // --- Visible elements.

    private final JButton zoomInButton = new JButton(Messages.getString("Chart.BtnZoomInHor"));
    private final JButton zoomOutButton = new JButton(Messages.getString("Chart.BtnZoomOutHor"));
    private final JButton fitAllButton = new JButton(Messages.getString("Chart.BtnFitAll"));
    private final ChartPanel2 plot;
    /**
     * Top-limit presets run from 180 down to -90 and bottom-limit presets from 90 down to -180, so
     * for most pairs the top value is above the bottom one; both boxes are made editable below, so
     * other integers can also be typed.
     */
    private final JComboBox phaseTopBox = new JComboBox<>(new String[] {"180", "90", "0", "-90"});
    private final JComboBox phaseBottomBox = new JComboBox<>(new String[] {"90", "0", "-90", "-180"});
    /**
     * The five result fields are set read-only in the constructor and are written only by
     * showFrequency and showResults.
     */
    private final JTextField resultFreqField = new JTextField(9);
    private final JTextField resultGainField = new JTextField(8);
    private final JTextField resultPhaseField = new JTextField(8);
    private final JTextField resultDelayField = new JTextField(8);
    private final JTextField resultZinField = new JTextField(8);
    /**
     * Startup defaults of 10 to 100000 with 200 points; showPoints overwrites all three with the
     * real range and count of every sweep it displays.
     */
    private final JTextField freqFromField = new JTextField("10", 5);
    private final JTextField freqToField = new JTextField("100000", 7);
    private final JTextField pointsField = new JTextField("200", 5);
    private final JCheckBox linearCheck = new JCheckBox("", false);
    private final JComboBox scaleBox = new JComboBox<>(ChartPanel2.axisLabels);
    /**
     * Gets a '.' separator and no grouping in the constructor, so 1234.56789 prints as "1234.568"
     * in every locale.
     */
    private final DecimalFormat format = new DecimalFormat("0.###");
    private final JButton calcButton = new JButton(Messages.getString("Chart.BtnCalc"));

    // Elements on which the plot was last calculated
    private FilterDesign currentNetwork = null;
    private FilterStage currentCircuit = null;

    private final MainPanel mainPanel;

    public ChartPanel(MainPanel mainPanel)
    {
        this.mainPanel = mainPanel;

        // Inits GUI
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Only the separator is replaced on the locale's symbol set, so gain, phase and delay
        // never show a comma decimal.
        symbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(false);
        // The points field takes only digit characters, so parsing it later fails only when it is
        // empty.
        GuiUtil.setNumericFilter(pointsField, "[\\d]*");
        // The row count equals the number of presets, so the whole list drops down without a
        // scroll bar.
        phaseTopBox.setMaximumRowCount(phaseTopBox.getItemCount());
        phaseTopBox.setSelectedItem("180");
        phaseTopBox.setEditable(true);
        ((JTextField) phaseTopBox.getEditor().getEditorComponent()).setColumns(4);
        phaseBottomBox.setMaximumRowCount(phaseBottomBox.getItemCount());
        phaseBottomBox.setEditable(true);
        ((JTextField) phaseBottomBox.getEditor().getEditorComponent()).setColumns(4);
        phaseBottomBox.setSelectedItem("-180");

        // Layout
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(600, 400));

        JPanel control = new JPanel();
        JPanel infoPanel;
        (infoPanel = GuiUtil.createTitledPanel(Messages.getString("Chart.TitleInfo"), false)).setLayout(new GridBagLayout());
        GridBagConstraints con;
        (con = new GridBagConstraints()).insets = new Insets(2, 2, 2, 2);
        con.anchor = GridBagConstraints.EAST;
        con.fill = GridBagConstraints.BOTH;
        con.gridwidth = 1;
        con.gridy = 0;
        con.gridx = 0;
        infoPanel.add(new JLabel(Messages.getString("Chart.HdrFreq"), SwingConstants.CENTER), con);
        con.gridx++;
        infoPanel.add(new JLabel(Messages.getString("Chart.HdrAmpl"), SwingConstants.CENTER), con);
        con.gridx++;
        infoPanel.add(new JLabel(Messages.getString("Chart.HdrPhase"), SwingConstants.CENTER), con);
        con.gridx++;
        infoPanel.add(new JLabel(Messages.getString("Chart.HdrDelay"), SwingConstants.CENTER), con);
        con.gridx++;
        infoPanel.add(new JLabel(Messages.getString("Chart.HdrZin"), SwingConstants.CENTER), con);
        con.gridy++;
        con.gridx = 0;
        infoPanel.add(resultFreqField, con);
        con.gridx++;
        infoPanel.add(resultGainField, con);
        con.gridx++;
        infoPanel.add(resultPhaseField, con);
        con.gridx++;
        infoPanel.add(resultDelayField, con);
        con.gridx++;
        infoPanel.add(resultZinField, con);
        control.add(infoPanel);

        JPanel con0;
        (con0 = GuiUtil.createTitledPanel(Messages.getString("Chart.TitleFrequencyContol"), false)).setLayout(new GridBagLayout());
        (con = new GridBagConstraints()).insets = new Insets(2, 2, 2, 2);
        con.anchor = GridBagConstraints.EAST;
        con.fill = GridBagConstraints.BOTH;
        con.gridwidth = 1;
        con.gridy = 0;
        con.gridx = 0;
        con0.add(new JLabel(Messages.getString("Chart.LblFreqFrom"), SwingConstants.CENTER), con);
        con.gridx++;
        con0.add(new JLabel(Messages.getString("Chart.LblFreqTo"), SwingConstants.CENTER), con);
        con.gridx++;
        con0.add(new JLabel(Messages.getString("Chart.LblFreqPoints"), SwingConstants.CENTER), con);
        con.gridx++;
        con0.add(new JLabel(Messages.getString("Chart.LblFreqLinear"), SwingConstants.CENTER), con);
        con.gridx++;
        con0.add(new JLabel(Messages.getString("Chart.HdrAmpl"), SwingConstants.CENTER), con);
        con.gridy++;
        con.gridx = 0;
        con0.add(freqFromField, con);
        con.gridx++;
        con0.add(freqToField, con);
        con.gridx++;
        con0.add(pointsField, con);
        con.gridx++;
        con0.add(linearCheck, con);
        con.gridx++;
        con0.add(scaleBox, con);
        resultFreqField.setEditable(false);
        resultGainField.setEditable(false);
        resultPhaseField.setEditable(false);
        resultDelayField.setEditable(false);
        resultZinField.setEditable(false);
        control.add(con0);

        (con0 = GuiUtil.createTitledPanel(Messages.getString("Chart.TitlePhaseContol"), false)).setLayout(new GridBagLayout());
        (con = new GridBagConstraints()).insets = new Insets(2, 2, 2, 2);
        con.anchor = GridBagConstraints.EAST;
        con.fill = GridBagConstraints.BOTH;
        con.gridwidth = 1;
        con.gridy = 0;
        con.gridx = 0;
        con0.add(new JLabel(Messages.getString("Chart.LblPhaseTop"), SwingConstants.CENTER), con);
        con.gridx++;
        con0.add(new JLabel(Messages.getString("Chart.LblPhaseBottom"), SwingConstants.CENTER), con);
        con.gridy++;
        con.gridx = 0;
        con0.add(phaseTopBox, con);
        con.gridx++;
        con0.add(phaseBottomBox, con);
        control.add(con0);
        add(control, BorderLayout.NORTH);

        // The plot is created after the control panel and placed in the centre, so it takes all
        // the space the controls and buttons leave.
        plot = new ChartPanel2(this);
        add(plot, BorderLayout.CENTER);

        JPanel buttonPanel;
        (buttonPanel = new JPanel(new GridLayout(1, 0))).add(fitAllButton);
        buttonPanel.add(zoomInButton);
        buttonPanel.add(zoomOutButton);
        buttonPanel.add(calcButton);
        add(buttonPanel, BorderLayout.SOUTH);

        setFocusable(true);

        // Event handling
        scaleBox.setSelectedIndex(1);
        // Focus listeners go only on the three text fields, because focusGained casts every source
        // to JTextField.
        freqFromField.addFocusListener(this);
        freqToField.addFocusListener(this);
        pointsField.addFocusListener(this);
        freqFromField.addActionListener(this);
        freqToField.addActionListener(this);
        scaleBox.addActionListener(this);
        linearCheck.addActionListener(this);
        phaseTopBox.addActionListener(this);
        phaseBottomBox.addActionListener(this);
        fitAllButton.addActionListener(this);
        zoomInButton.addActionListener(this);
        zoomOutButton.addActionListener(this);
        calcButton.addActionListener(this);
    }

    /**
     * Displays the calculated frequency in the GUI
     *
     * @param freq frequency to display [Hz]
     */
    final void showFrequency(double freq)
    {
        resultFreqField.setText(ValueFormat.formatFrequency(freq));
    }

    /**
     * Displays the calculated frequency response in the GUI
     *
     * @param gain amplitude response
     * @param phase phase response [deg]
     * @param delay group delay
     * @param zin input impedance [Ohm]
     */
    final void showResults(double gain, double phase, double delay, double zin)
    {
        // Index 1 turns the linear gain into decibels; any other index shows the raw ratio. Phase
        // and delay are never converted.
        switch (scaleBox.getSelectedIndex())
        {
            case 1:
                gain = ValueFormat.toDecibels(gain);
                break;
            default:
                break; // Case 0...
        }
        resultGainField.setText(format.format(gain));
        resultPhaseField.setText(format.format(phase));
        resultDelayField.setText(format.format(delay));
        resultZinField.setText(ValueFormat.formatResistance(zin));
    }

    /**
     * Displays the calculated results in the chart
     *
     * @param resp ArrayList with frequency responses
     * @param namePrefix name of the displayed source
     */
    private final void showPoints(ArrayList resp, String namePrefix)
    {
        // Each response becomes a SweepPoint with one-element arrays: magnitude, phase in degrees,
        // group delay and input impedance.
        ArrayList arr = new ArrayList();
        SweepPoint lPoint;
        for (ResponsePoint lRes : (ArrayList<ResponsePoint>) resp)
        {
            lPoint = new SweepPoint(lRes.frequency, new double[] {lRes.response.abs()},
                    new double[] {lRes.response.angleDegrees()},
                    new double[] {lRes.groupDelay},
                    new double[] {lRes.inputImpedance});
            arr.add(lPoint);
        }
        // resp must hold at least one point, since its first and last entries are read. Echoing
        // the real range and count lets a later Calc reproduce or refine exactly what is shown.
        freqFromField.setText(ValueFormat.formatFrequency(
                ((ResponsePoint) resp.get(0)).frequency));
        freqToField.setText(ValueFormat.formatFrequency(
                ((ResponsePoint) resp.get(resp.size() - 1)).frequency));
        pointsField.setText(Integer.toString(resp.size()));
        // The current scale index goes to the plot with the data, so the plot and the results row
        // use the same amplitude mode.
        plot.setSeries(arr, scaleBox.getSelectedIndex());
    }

    /**
     * Displays the default frequency sweep of a given network/circuit object
     */
    final void setSource(FilterDesign network, FilterStage circuit)
    {
        // Both references are stored even when null, so Calc later uses exactly this source. Here
        // a non-null network takes precedence and the circuit is only swept when the network is
        // null. With both null the chart and data tab are left unchanged.
        currentNetwork = network;
        currentCircuit = circuit;
        if (network != null)
        {
            final ArrayList sweep = network.buildDefaultSweep();
            showPoints(sweep, network.filterType.toString());
            mainPanel.showDataSet(network.getInfoItems(), sweep);
        }
        else if (circuit != null)
        {
            final ArrayList sweep = circuit.buildDefaultSweep();
            showPoints(sweep, circuit.topology.toString());
            mainPanel.showDataSet(circuit.getInfoItems(), sweep);
        }
    }

    private final void applyRange()
    {
        try
        {
            // The lower bound is raised to at least 0.001, so "0" becomes 0.001. The range is
            // applied only when from is below to; otherwise, or on a NumberFormatException, the
            // plot keeps its current limits.
            double freq1 = Math.max(.001d, ValueFormat.parseValue(freqFromField.getText()));
            double freq2 = ValueFormat.parseValue(freqToField.getText());
            if (freq1 < freq2)
            {
                plot.setLimits(freq1, freq2, linearCheck.isSelected());
                plot.repaint();
            }
        }
        catch (NumberFormatException e)
        {}
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        Object s = e.getSource();
        // Applies the new frequency range to the plot
        if ((s == freqFromField) || (s == freqToField))
        {
            applyRange();
        }
        else if (s == calcButton)
        {
            try
            {
                double freq1 = Math.max(.001d, ValueFormat.parseValue(freqFromField.getText()));
                double freq2 = ValueFormat.parseValue(freqToField.getText());
                if (freq1 < freq2)
                {
                    // The point count is clamped to 10..10000: "50000" gives 10000 and "3" gives
                    // 10. An empty field makes parseInt throw, and the catch below skips the whole
                    // calculation.
                    int count = Math.max(Math.min(Integer.parseInt(pointsField.getText().trim()), 10000), 10);
                    // The sign of count carries the linear or non-linear choice to computeResponse
                    // and sampleResponse; for example, 200 points with linear off are passed as
                    // -200.
                    if (!linearCheck.isSelected())
                    {
                        count = -count;
                    }
                    // Network and circuit are tested separately, so when both are stored both are
                    // sampled and the circuit's sweep, shown last, is what remains on the chart
                    // and data tab.
                    if (currentNetwork != null)
                    {
                        final ArrayList sweep = currentNetwork.computeResponse(freq1, freq2, count);
                        showPoints(sweep, currentNetwork.filterType.toString());
                        mainPanel.showDataSet(currentNetwork.getInfoItems(), sweep);
                    }
                    if (currentCircuit != null)
                    {
                        final ArrayList sweep = currentCircuit.sampleResponse(freq1, freq2, count);
                        showPoints(sweep, currentCircuit.topology.toString());
                        mainPanel.showDataSet(currentCircuit.getInfoItems(), sweep);
                    }
                }
            }
            catch (NumberFormatException ex)
            {}
        }
        // A separate if-chain from the one above; the range fields and the Calc button match none
        // of its branches, so they fall through without effect.
        if (s == this.scaleBox)
        {
            // The plot's ranges are recomputed in the newly selected amplitude mode; the results
            // row changes only on the next showResults call.
            plot.computeRanges(this.scaleBox.getSelectedIndex());
            plot.refreshCursor();
        }
        else if (s == linearCheck)
        {
            plot.setLinearScale(linearCheck.isSelected());
        }
        else if ((s == phaseTopBox) || (s == phaseBottomBox))
        {
            try
            {
                // Both box values are read each time, whichever box fired; text that is not an
                // integer, such as "45.5", throws and is ignored.
                double valueFrom = Integer.parseInt((String) phaseTopBox.getSelectedItem());
                double valueTo = Integer.parseInt((String) phaseBottomBox.getSelectedItem());

                // The top limit must be above the bottom one. Otherwise the bottom box takes the
                // top box's index: top "0" (index 2) with bottom "90" moves the bottom box to its
                // index 2, "-90". That selection change fires another action event, which then
                // applies 0 to -90.
                if (valueFrom <= valueTo)
                {
                    phaseBottomBox.setSelectedIndex(phaseTopBox.getSelectedIndex());
                }
                else
                {
                    plot.setPhaseRange(valueFrom, valueTo);
                }
                return;
            }
            catch (NumberFormatException ex)
            {}
        }
        else if (s == fitAllButton)
        {
            plot.restoreView();
        }
        else if (s == zoomInButton)
        {
            // The two zoom factors are reciprocals (1.25 × 0.8 = 1), one for each direction.
            plot.zoom(1.25d);
        }
        else if (s == zoomOutButton)
        {
            plot.zoom(.8d);
        }
    }

    @Override
    public final void focusGained(FocusEvent event)
    {
        ((JTextField) event.getSource()).selectAll();
    }

    @Override
    public final void focusLost(FocusEvent event)
    {
        // Only the two range fields apply their value on focus loss; a new point count waits for
        // Calc.
        Object s = event.getSource();
        if ((s == freqFromField) || (s == freqToField))
        {
            applyRange();
        }
    }
}
