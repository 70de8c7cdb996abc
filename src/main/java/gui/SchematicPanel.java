/*
 * Hosts the editor for one filter stage: a topology selector, a schematic drawing, a read-only
 * information table, an editable table of component values, three tolerance selectors, and save
 * and recalc buttons. Choosing a topology builds a FilterStage, hands its schematic elements to
 * the drawing and fills both tables. Value changes come from the values table's third column or
 * from the dialog opened when a part is picked in the drawing. Both paths write into the stage
 * with setParam, reapply the parameters to the schematic and redraw. The tolerance selectors only
 * change how values are rounded for display.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import circuit.schematic.Composite;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import filter.Component2;
import filter.FilterStage;
import filter.LabeledValue;
import filter.Topology;

final class SchematicPanel extends JComponent implements SelectionListener, ActionListener, TableModelListener {
   /**
    * Shared by all instances; holds the last saved file path and seeds the next save dialog.
    */
   private static String lastDirectory = null;
   private final JComboBox cascadeCombo;
   /**
    * All three selectors list the same series labels. The selected index goes to
    * ESeries.buildSeries and to the part dialogs.
    */
   private final JComboBox resistorTolCombo = new JComboBox<>(ESeries.seriesLabels);
   private final JComboBox capacitorTolCombo = new JComboBox<>(ESeries.seriesLabels);
   private final JComboBox inductorTolCombo = new JComboBox<>(ESeries.seriesLabels);
   private final DrawingPanel drawing;
   private final JTable paramTable;
   private final SelectAllTable valuesTable;
   private final JButton saveButton;
   private final JButton recalcButton;
   /**
    * Current stage. It is null until a topology is chosen, or when Topology.create returns null,
    * and the save and recalc buttons are enabled only while it is set.
    */
   private FilterStage cascade;
   /**
    * Schematic elements of the current stage, passed both to the drawing and to
    * FilterStage.applyParameters.
    */
   private ArrayList elements;
   private final MainPanel callback;

   SchematicPanel(MainPanel c) {
      saveButton = new JButton(Messages.getString("Sch.BtnSave"));
      recalcButton = new JButton(Messages.getString("Sch.BtnRecalc"));
      cascade = null;
      elements = null;
      cascadeCombo = new JComboBox<>(Topology.implementedTypes());
      paramTable = new JTable(new NonEditableTableModel(new String[]{Messages.getString("Sch.HdrName"), Messages.getString("Sch.HdrValue")}));
      valuesTable = new EditableTable(new DefaultTableModel(new String[]{Messages.getString("Sch.HdrName"), Messages.getString("Sch.HdrStandard"), Messages.getString("Sch.HdrUsed")}, 0));
      callback = c;
      drawing = new DrawingPanel(this);
      this.setPreferredSize(new Dimension(600, 480));
      this.setMinimumSize(new Dimension(600, 200));
      cascadeCombo.setMaximumRowCount(20);
      resistorTolCombo.setSelectedIndex(5);
      capacitorTolCombo.setSelectedIndex(3);
      inductorTolCombo.setSelectedIndex(3);
      paramTable.getTableHeader().setReorderingAllowed(false);
      paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      valuesTable.getTableHeader().setReorderingAllowed(false);
      valuesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Commits an edit in progress when the table loses focus, so the value still reaches
      // tableChanged.
      valuesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
      valuesTable.enableSelectAll();
      this.setLayout(new BorderLayout());
      this.add(cascadeCombo, BorderLayout.NORTH);
      JScrollPane scrollDrawing = new JScrollPane(drawing);
      JPanel centerPane = new JPanel(new BorderLayout());
      JScrollPane scrollParams = new JScrollPane(paramTable);
      scrollParams.setBorder(BorderFactory.createTitledBorder(Messages.getString("Sch.TitleCascadeParams")));
      JScrollPane scrollValues = new JScrollPane(valuesTable);
      scrollValues.setBorder(BorderFactory.createTitledBorder(Messages.getString("Sch.TitleValues")));
      JSplitPane splitCenter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scrollParams, scrollValues);
      splitCenter.setResizeWeight(0.5);
      splitCenter.setOneTouchExpandable(false);
      splitCenter.setDividerLocation(400);
      JPanel panelTolerances = new JPanel();
      panelTolerances.add(new JLabel(Messages.getString("Sch.LblResTol") + ":", SwingConstants.RIGHT));
      panelTolerances.add(resistorTolCombo);
      panelTolerances.add(new JLabel(Messages.getString("Sch.LblCapTol") + ":", SwingConstants.RIGHT));
      panelTolerances.add(capacitorTolCombo);
      panelTolerances.add(new JLabel(Messages.getString("Sch.LblIndTol") + ":", SwingConstants.RIGHT));
      panelTolerances.add(inductorTolCombo);
      centerPane.add(panelTolerances, BorderLayout.NORTH);
      centerPane.add(splitCenter, BorderLayout.CENTER);
      JSplitPane splitMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, scrollDrawing, centerPane);
      splitMain.setResizeWeight(0.5);
      splitMain.setOneTouchExpandable(false);
      splitMain.setDividerLocation(230);
      this.add(splitMain, BorderLayout.CENTER);
      JPanel bottomPanel = new JPanel(new GridLayout(1, 2));
      bottomPanel.add(saveButton);
      bottomPanel.add(recalcButton);
      this.add(bottomPanel, BorderLayout.SOUTH);
      // Listeners are registered before the initial selection below, so that selection reaches
      // actionPerformed.
      cascadeCombo.addActionListener(this);
      resistorTolCombo.addActionListener(this);
      capacitorTolCombo.addActionListener(this);
      inductorTolCombo.addActionListener(this);
      saveButton.addActionListener(this);
      recalcButton.addActionListener(this);
      valuesTable.getModel().addTableModelListener(this);
      saveButton.setEnabled(false);
      recalcButton.setEnabled(false);
      // Setting the selection fires an action event even when this index is already selected. That
      // event loads the first topology through actionPerformed.
      cascadeCombo.setSelectedIndex(0);
   }

   /**
    * Rebuilds the information table from the current stage's label/value pairs; cascade must be
    * set.
    */
   private final void refreshParamTable() {
      DefaultTableModel model = (DefaultTableModel)paramTable.getModel();
      model.setRowCount(0);

      for(LabeledValue p : cascade.getInfoItems()) {
         model.addRow(new String[]{p.label, p.value});
      }

   }

   /**
    * Rebuilds the values table. For each parameter, column 1 shows the value rounded to the
    * nearest entry of the series chosen for its kind, and column 2 shows the sensitivity field in
    * the same unit. Kinds 1, 2 and 3 use the capacitor, resistor and inductor selectors; any other
    * kind adds no row.
    */
   private final void refreshValues() {
      double[] capSeries = ESeries.buildSeries(capacitorTolCombo.getSelectedIndex());
      double[] resSeries = ESeries.buildSeries(resistorTolCombo.getSelectedIndex());
      double[] indSeries = ESeries.buildSeries(inductorTolCombo.getSelectedIndex());
      DefaultTableModel model = (DefaultTableModel)valuesTable.getModel();
      // Clearing and adding rows fires model events with no column index. tableChanged ignores
      // those, so rebuilding does not re-enter the edit path.
      model.setRowCount(0);

      for(Object entry : cascade.getParameters()) {
         Component2 component = (Component2)entry;
         switch(component.kind) {
         case 1:
            model.addRow(new Object[]{component.name, ValueFormat.formatCapacitance(ESeries.roundNearest(component.value, capSeries)),
                  ValueFormat.formatCapacitance(component.sensitivity)});
            break;
         case 2:
            model.addRow(new Object[]{component.name, ValueFormat.formatResistance(ESeries.roundNearest(component.value, resSeries)),
                  ValueFormat.formatResistance(component.sensitivity)});
            break;
         case 3:
            model.addRow(new Object[]{component.name, ValueFormat.formatInductance(ESeries.roundNearest(component.value, indSeries)),
                  ValueFormat.formatInductance(component.sensitivity)});
         }
      }

   }

   private final void refreshView() {
      // Pushes the stage's current parameters into the schematic elements before repainting.
      FilterStage.applyParameters(elements, cascade.getParameters());
      drawing.repaint();
   }

   @Override
   public final void onSelected(int index, Composite comp) {
      Component2 actual;
      if((actual = cascade.findComponent(comp.getName())) != null) {
         Component2 copy;
         // Working on a copy leaves the live component untouched unless the result is accepted
         // below.
         switch((copy = new Component2(actual.owner, actual.kind, actual.name, actual.value, actual.sensitivity)).kind) {
         case 1:
            new CapacitorDialog(this, copy, capacitorTolCombo.getSelectedIndex(), false);
            break;
         case 2:
            new ResistorDialog(this, copy, resistorTolCombo.getSelectedIndex(), false);
            break;
         case 3:
            new InductorDialog(this, copy, inductorTolCombo.getSelectedIndex(), false);
         }

         if(copy.sensitivity >= 0.0D) {
            copy.owner.setParam(copy.name, copy.sensitivity);
            // The schematic is refreshed first, then both tables, so every view shows the new
            // value.
            this.refreshView();
            this.refreshParamTable();
            this.refreshValues();
         }

      }
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source;
      if((source = event.getSource()) == cascadeCombo) {
         FilterStage current = Topology.create((Topology)cascadeCombo.getSelectedItem());
         cascade = current;
         // The drawing is reset in both branches, before any new elements are shown.
         drawing.reset();
         if(current == null) {
            saveButton.setEnabled(false);
            recalcButton.setEnabled(false);
            ((DefaultTableModel)paramTable.getModel()).setRowCount(0);
         } else {
            elements = current.getSchematic();
            drawing.showLayers(elements);
            saveButton.setEnabled(true);
            recalcButton.setEnabled(true);
            refreshParamTable();
            refreshValues();
         }
      } else if(source != resistorTolCombo && source != capacitorTolCombo && source != inductorTolCombo) {
         if(source == saveButton) {
            JFileChooser chooser;
            (chooser = new JFileChooser(lastDirectory == null?"":lastDirectory)).setMultiSelectionEnabled(false);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(Messages.getString("Sch.FileHtml") + " (*.htm)", new String[]{"htm"}));
            chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
            // The suggested file name is the stage's topology as text.
            chooser.setSelectedFile(new File(cascade.topology.toString()));
            if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
               File f = chooser.getSelectedFile();
               String fileName = f.toString();
               FileNameExtensionFilter extFilter = (FileNameExtensionFilter)chooser.getFileFilter();
               // Appends the filter's extension when it is missing. Example: "lowpass" becomes
               // "lowpass.htm", while "lowpass.htm" is kept as is.
               if(!fileName.endsWith('.' + extFilter.getExtensions()[0])) {
                  fileName = fileName + '.' + extFilter.getExtensions()[0];
                  f = new File(fileName);
               }

               // Only an explicit "Yes" overwrites an existing file
               if(!f.exists() || JOptionPane.showConfirmDialog(this, Messages.getString("Sch.MsgFileExists"), Messages.getString("Sch.TitleSaveConfirm"),
                     JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                  // Remembers the full file path for the next save dialog.
                  lastDirectory = fileName;

                  try {
                     // Only the htm filter is offered, so this switch has one case. Any exception
                     // from writing is shown through TheApp.showError.
                     switch(extFilter.getExtensions()[0]) {
                     case "htm":
                        HtmlExport.writeCascadeReport(f, cascade, capacitorTolCombo.getSelectedIndex(), resistorTolCombo.getSelectedIndex(), inductorTolCombo.getSelectedIndex());
                     }
                  } catch (Exception ex) {
                     TheApp.showError(ex);
                  }
               }
            }

         } else {
            if(source == recalcButton) {
               // Hands the current stage back to the main panel.
               callback.showCircuit(cascade);
            }

         }
      } else if(cascade != null) {
         // A tolerance change only re-rounds the displayed values; the stage itself is unchanged.
         refreshValues();
      }
   }

   @Override
   public final void tableChanged(TableModelEvent event) {
      int row = event.getFirstRow();
      int col = event.getColumn();
      // Row and column are negative for structural events such as row inserts and removals, so
      // only single-cell updates pass.
      if(row >= 0 && col >= 0) {
         DefaultTableModel source = (DefaultTableModel)event.getSource();

         try {
            double value;
            if((value = ValueFormat.parseValue((String)source.getValueAt(row, col))) < 0.0D) {
               throw new NumberFormatException();
            }

            String name = (String)source.getValueAt(row, 0);
            cascade.setParam(name, value);
            this.refreshView();
            this.refreshValues();
         } catch (NumberFormatException ex) {
            this.refreshValues();
         }

         this.refreshParamTable();
      }
   }
}
