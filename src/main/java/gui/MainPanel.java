/*
 * Builds the main window's tabs and routes results between them. ChartPanel, DataPanel and
 * SchematicPanel2 are kept in fields because other tabs reach them through this class: showChart,
 * showSweep and showCircuit pass a source to the chart, and showDataSet forwards each sweep from
 * the chart to the data table.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import filter.FilterDesign;
import filter.FilterStage;

/**
 * TabbedPane
 */
final class MainPanel extends JComponent
{
    private final JTabbedPane tabs = new JTabbedPane();
    private final ChartPanel chartPanel;
    private final DataPanel dataPanel;
    private final SchematicPanel2 schematicPanel;
    final String title;

    MainPanel(String title)
    {
        this.title = title;
        setPreferredSize(new Dimension(600, 480));
        setMinimumSize(new Dimension(600, 200));
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);

        // The chart receives this panel so that every sweep it computes can be forwarded to the
        // data tab through showDataSet.
        chartPanel = new ChartPanel(this);
        dataPanel = new DataPanel();
        schematicPanel = new SchematicPanel2(this);

        tabs.addTab(Messages.getString("Tab.Wizard"), GuiUtil.loadIcon("tab_wizard"), new WizardPanel(this),
                Messages.getString("Tab.TipWizard"));
        tabs.addTab(Messages.getString("Tab.Schematic"), GuiUtil.loadIcon("tab_schematic"), schematicPanel,
                Messages.getString("Tab.TipSchematic"));
        tabs.addTab(Messages.getString("Tab.Charts"), GuiUtil.loadIcon("tab_charts"), chartPanel,
                Messages.getString("Tab.TipCharts"));
        tabs.addTab(Messages.getString("Tab.Data"), GuiUtil.loadIcon("tab_data"), dataPanel,
                Messages.getString("Tab.TipData"));
        tabs.addTab(Messages.getString("Tab.Rev"), GuiUtil.loadIcon("tab_rev"), new SchematicPanel(this), 
                Messages.getString("Tab.TipRev"));
        tabs.addTab(Messages.getString("Tab.Help"), GuiUtil.loadIcon("tab_help"), new HelpPanel(),
                Messages.getString("Tab.TipHelp"));
        tabs.setFocusable(false);
    }

    /**
     * Switches to the graphs window and displays the frequency response of
     * the schematic's filter
     */
    final void showChart()
    {
        // Charts whatever design the schematic tab currently holds, which may be null.
        FilterDesign design = schematicPanel.design;
        chartPanel.setSource(design, null);
        tabs.setSelectedComponent(chartPanel);
    }

    final void showDataSet(ArrayList summary, ArrayList responses)
    {
        dataPanel.showData(summary, responses);
    }

    /**
     * Stores the design in the schematic, charts it (which also refills the data tab), and then
     * brings the schematic tab to the front rather than the chart.
     */
    final void showSweep(FilterDesign design)
    {
        schematicPanel.setDesign(design);
        chartPanel.setSource(design, null);
        tabs.setSelectedComponent(schematicPanel);
    }

    final void showCircuit(FilterStage circuit)
    {
        // Passing null as the network makes setSource and Calc use the circuit.
        chartPanel.setSource(null, circuit);
        tabs.setSelectedComponent(chartPanel);
    }
}
