/*
 * Shows one filter design as a zoomable schematic, with three tables for the stage picked in the
 * cascade box: stage parameters, candidate component pairs with their gain deviation, and
 * component values rounded to the chosen E-series. setDesign loads each section's schematic sample
 * list into stageLists and into the drawing as one layer, then selects stage 1, which fills the
 * tables through actionPerformed. Edits from a dialog, a values-table cell or a gain-table row go
 * to a FilterStage compute method; replaceStage then pushes the stage's new parameters into its
 * sample list and repaints. The panel also saves the design as HTML, PNG, GIF, CSV or a serialized
 * file, and loads serialized designs. Every handler indexes design.sections by the selected
 * 1-based stage number minus one, so a design must be set before the tables or drawing raise
 * events.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import circuit.schematic.Bounds;
import circuit.schematic.Composite;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import filter.Component2;
import filter.FilterDesign;
import filter.FilterException;
import filter.FilterStage;
import filter.LabeledValue;
import filter.Topology;
import filter.Triplet;

/**
 * The panel registers itself as the listener on its own widgets and on the drawing, so each
 * handler tells its sources apart by comparing the event source.
 */
final class SchematicPanel2 extends JComponent
    implements SelectionListener, ActionListener, FocusListener, ListSelectionListener, TableModelListener 
{
	/**
	 * Receives loaded designs through showSweep and recalculation requests through showChart; the
	 * panel never calls setDesign itself.
	 */
	private final MainPanel controller;
	
	private final SummaryPanel header;
	/**
	 * Both fields are read only by showGainTable, which clamps them and writes the clamped value
	 * back.
	 */
	private final JTextField accuracyField, limitField;
	/**
	 * cascadeBox holds Integer stage numbers starting at 1, so every lookup subtracts one to get
	 * the index into design.sections.
	 */
	private final JComboBox cascadeBox, resTolBox, capTolBox, indTolBox;
	private final JButton resetButton;
	private final JTable cascadeTable;
	private final JTable gainTable;
	/**
	 * Cell edits to this table's model reach tableChanged, which feeds the edited value back into
	 * the stage.
	 */
	private final SelectAllTable valuesTable;
	private final DrawingPanel drawing;
	//global
	private final JButton saveButton, loadButton, recalcButton;
	//state
	FilterDesign design = null;
	/**
	 * Holds one schematic sample list per section, in section order; replaceStage finds a stage's
	 * list by its index here.
	 */
	private final ArrayList stageLists;
	
//constructor ------------------------------------------------------------------

SchematicPanel2 (MainPanel ctrl ) {
	stageLists = new ArrayList (0);
	controller = ctrl;
	
	header = new SummaryPanel ();
	accuracyField = new JTextField ("1", 2);
	limitField = new JTextField ("2000", 6);
	cascadeBox = new JComboBox ();
	resTolBox = new JComboBox (ESeries.seriesLabels);
	capTolBox = new JComboBox (ESeries.seriesLabels);
	indTolBox = new JComboBox (ESeries.seriesLabels);
	resetButton = new JButton (Messages.getString("Sch.BtnReset"));
	drawing = new DrawingPanel (this);
	cascadeTable = new JTable (new NonEditableTableModel (
    	new String[] {Messages.getString("Sch.HdrName"), Messages.getString("Sch.HdrValue")}));
	gainTable = new JTable (new NonEditableTableModel (
		new String[] {"", "", "", Messages.getString("Sch.HdrGainDeviation")}));
	// The values table accepts edits and feeds them back into the stage; the cascade and gain
	// tables use a model that blocks editing.
	valuesTable = new TableWithEditableColumn (new DefaultTableModel (
		new String[] {Messages.getString("Sch.HdrName"), Messages.getString("Sch.HdrValue"), 
				Messages.getString("Sch.HdrStandard"), Messages.getString("Sch.HdrUsed")}, 0));
	saveButton = new JButton (Messages.getString("Sch.BtnSave"));
	loadButton = new JButton (Messages.getString("Sch.BtnLoad"));
	recalcButton = new JButton (Messages.getString("Sch.BtnRecalc"));
	
	setPreferredSize (new Dimension (600, 480));
	setMinimumSize (new Dimension (600, 200));
	
	//widgets setup
	resTolBox.setSelectedIndex (5);
	capTolBox.setSelectedIndex (3);
	indTolBox.setSelectedIndex (3);
	cascadeTable.getTableHeader().setReorderingAllowed (false);
	//only the last column takes up resizing
	cascadeTable.setAutoResizeMode (JTable.AUTO_RESIZE_LAST_COLUMN);
	gainTable.getTableHeader().setReorderingAllowed (false);
	gainTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
	RadioButtonRenderer renderer = new RadioButtonRenderer ();
	gainTable.getColumnModel().getColumn (0).setCellRenderer (renderer);
	// Caps the radio-button column at the width of one button, so the value columns share the
	// rest.
	gainTable.getColumnModel().getColumn (0).setMaxWidth (renderer.getButtonWidth());
	gainTable.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
	valuesTable.getTableHeader().setReorderingAllowed (false);
	valuesTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
	// Makes a cell edit commit when the table loses focus, so the edit still reaches tableChanged
	// when the user clicks away without pressing Enter.
	valuesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	valuesTable.enableSelectAll();

	//schematic panel layout
	setLayout (new BorderLayout());
	add (header, BorderLayout.NORTH);
	
	JScrollPane scrollDrawing = new JScrollPane (drawing);

	//application lower pane layout
	JPanel mainCenterPane = new JPanel (new BorderLayout());
	JScrollPane scrollCascade = new JScrollPane (cascadeTable);
	scrollCascade.setBorder (BorderFactory.createTitledBorder(Messages.getString("Sch.TitleCascadeParams")));
	JScrollPane scrollGain = new JScrollPane (gainTable);
	scrollGain.setBorder (BorderFactory.createTitledBorder(Messages.getString("Sch.TitleGain")));
	JScrollPane scrollValues = new JScrollPane (valuesTable);
	scrollValues.setBorder (BorderFactory.createTitledBorder(Messages.getString("Sch.TitleValues")));
	JSplitPane splitLeft = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true, scrollGain, scrollValues);
	splitLeft.setResizeWeight (0.5d);
	splitLeft.setOneTouchExpandable (false);
	splitLeft.setDividerLocation (270);
	JSplitPane splitCenter = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, true, scrollCascade, splitLeft);
	splitCenter.setResizeWeight (0.5d);
	splitCenter.setOneTouchExpandable (false);
	splitCenter.setDividerLocation(200);
	//top center layout
	JPanel panelParams = new JPanel ();
	panelParams.add (new JLabel (Messages.getString("Sch.LblCascade")+":", SwingConstants.RIGHT));
	panelParams.add (cascadeBox);
	panelParams.add (new JLabel (Messages.getString("Sch.LblAccuracy5")+":", SwingConstants.RIGHT));
	panelParams.add (accuracyField);
	panelParams.add (new JLabel (Messages.getString("Sch.LblRC")+":", SwingConstants.RIGHT));
	panelParams.add (limitField);
	panelParams.add (new JLabel (Messages.getString("Sch.LblResTol")+":", SwingConstants.RIGHT));
	panelParams.add (resTolBox);
	panelParams.add (new JLabel (Messages.getString("Sch.LblCapTol")+":", SwingConstants.RIGHT));
	panelParams.add (capTolBox);
	panelParams.add (new JLabel (Messages.getString("Sch.LblIndTol")+":", SwingConstants.RIGHT));
	panelParams.add (indTolBox);
	panelParams.add (resetButton);
	//application center layout
	mainCenterPane.add (panelParams, BorderLayout.NORTH);
	mainCenterPane.add (splitCenter, BorderLayout.CENTER);
	//finish schematic panel layout
	final JSplitPane splitMain	= new JSplitPane (
		JSplitPane.VERTICAL_SPLIT, true, scrollDrawing, mainCenterPane);
	splitMain.setResizeWeight (0.5d);
	splitMain.setOneTouchExpandable (false);
	splitMain.setDividerLocation (230);
	add (splitMain, BorderLayout.CENTER);
	
	// Because the row count is fixed at one, GridLayout works out the column count itself and
	// places all three buttons side by side.
	JPanel panelFoot = new JPanel (new GridLayout (1, 2));
	panelFoot.add (saveButton);
	panelFoot.add (loadButton);
	panelFoot.add (recalcButton);
	add (panelFoot, BorderLayout.SOUTH);

	//events
	GuiUtil.setNumericFilter (limitField, "(\\.\\d+)|(\\d+\\.?\\d*)");
	// The numeric filter on limitField accepts digits with an optional decimal point or a leading
	// point, such as "12", "3." or ".5". Focus and Enter both trigger a refresh, so a typed value
	// takes effect either way.
	accuracyField.addFocusListener (this);
	limitField.addFocusListener (this);
	cascadeBox.addActionListener (this);
	accuracyField.addActionListener (this);
	limitField.addActionListener (this);
	resTolBox.addActionListener (this);
	capTolBox.addActionListener (this);
	indTolBox.addActionListener (this);
	resetButton.addActionListener (this);
	saveButton.addActionListener (this);
	loadButton.addActionListener (this);
	recalcButton.addActionListener (this);
	gainTable.getSelectionModel().addListSelectionListener (this);
	// The listener goes on the model, not the table, so it hears cell edits and also the row
	// inserts and deletes made by showValues; tableChanged filters out the latter.
	valuesTable.getModel().addTableModelListener (this);
	
	// Reset, save and recalculate stay disabled until setDesign receives a non-null design.
	resetButton.setEnabled (false);
	saveButton.setEnabled (false);
	recalcButton.setEnabled (false);
}

//public -----------------------------------------------------------------------

final void setDesign (FilterDesign newDesign) {
	// A null design blanks the header, the cascade box, the cascade and gain tables and the
	// buttons. Otherwise it rebuilds the stage lists and drawing layers and lists one stage number
	// per section.
	design = newDesign;
	// Cleared together with the drawing so that entry i stays the sample list of section i, as
	// replaceStage expects.
	stageLists.clear();
	drawing.reset();

	if (newDesign == null) {
		header.showItems (null);
		
		cascadeBox.setModel (new DefaultComboBoxModel());
		resetButton.setEnabled (false);
		saveButton.setEnabled (false);
		recalcButton.setEnabled (false);
		
		DefaultTableModel table = (DefaultTableModel)cascadeTable.getModel();
		table.setRowCount (0);
		table = (DefaultTableModel)gainTable.getModel();
		table.setRowCount (0);
		// Only the two pair headers of the base gain layout are cleared; showGainTable rewrites
		// all headers when a stage is shown again.
		gainTable.getColumnModel().getColumn (1).setHeaderValue ("");
		gainTable.getColumnModel().getColumn (2).setHeaderValue ("");
		return;
	}
	
	header.showItems (newDesign.getInfoItems());
	// Layer i of the drawing and entry i of stageLists both come from section i, and the stage
	// number shown in the combo box is i+1.
	final int numStages = newDesign.sections.size();
	final Integer[] stageNumbers = new Integer[numStages];
	for (int i = 0; i < numStages; ++i) {
		FilterStage stage = newDesign.sections.get (i);
		ArrayList samples = stage.getSchematic();
		stageLists.add (samples);
		drawing.addLayer (samples);
		stageNumbers[i] = new Integer (i+1);
	}
	drawing.applyZoom (0.5f);
	cascadeBox.setModel (new DefaultComboBoxModel (stageNumbers));
	// JComboBox fires an action event on setSelectedItem even when the item is already selected,
	// so this call fills the three tables for stage 1 through actionPerformed.
	cascadeBox.setSelectedIndex (0);
	resetButton.setEnabled (true);
	saveButton.setEnabled (true);
	recalcButton.setEnabled (true);
}

//--private----------------------------------------------------------------------

private final void showCascadeParams (FilterStage stage) {
	// Clears the cascade table and then adds one row per info item of the stage, with its label
	// and its value.
	DefaultTableModel table = (DefaultTableModel)cascadeTable.getModel();
	table.setRowCount (0);
	ArrayList items = stage.getInfoItems();
	for (Iterator it = items.iterator(); it.hasNext();) {
		LabeledValue item = (LabeledValue)it.next();
		String[] row = {item.label, item.value};
		table.addRow (row);
	}
}

/**
 * Rebuilds the gain table for a stage. Headers come from the stage's components taken two at a
 * time, and the rows come from stage.findGainPairs, sampled with the accuracy, the RC limit and
 * the E-series of the first component's kind.
 */
private final void showGainTable (FilterStage stage) {
	DefaultTableModel table = (DefaultTableModel)gainTable.getModel();
	table.setRowCount (0);
	Component2[] capsResistors = stage.getComponents();
	// Each pair of components gets two value columns and one deviation column, after the radio
	// column. For example, 4 components give 4/2*3+1 = 7 columns.
	table.setColumnCount (capsResistors.length / 2 * 3 + 1);
	TableColumnModel cols = gainTable.getColumnModel();
	// An empty component array or any component with an empty name leaves only the headers and no
	// rows.
	boolean invalidState = capsResistors.length == 0;
	
	// Reads two components per pass and moves the header index i by three, so the component array
	// is expected to have an even length.
	for (int i = 0, r = 0; r < capsResistors.length; ) {
		Component2 first = capsResistors[r++];
		invalidState |= first.name.isEmpty();
		cols.getColumn (i+1).setHeaderValue (first.name);
		Component2 second = capsResistors[r++];
		invalidState |= second.name.isEmpty();
		cols.getColumn (i+2).setHeaderValue (second.name);
		cols.getColumn (i+3).setHeaderValue (Messages.getString("Sch.HdrGainDeviation"));
		i += 3;
	}
	
	if (invalidState) return;//can't sample unknowns
	
	// setColumnCount makes the JTable recreate its columns from the model, which drops the radio
	// renderer and width set in the constructor, so both are applied again here.
	RadioButtonRenderer renderer = new RadioButtonRenderer ();
	cols.getColumn (0).setCellRenderer (renderer);
	cols.getColumn (0).setMaxWidth (renderer.getButtonWidth());
	
	// When the text does not parse, these defaults are used and the field text is left as it is. A
	// parsed accuracy is clamped to the range 0.01 to 5, and the field shows the clamped value.
	double accuracy = 1.0d, limit = 1000.0d;
	try {
		accuracy = Double.parseDouble (accuracyField.getText());
		if (accuracy < 0.01d) {
			accuracy = 0.01d;
			accuracyField.setText ("0.01");
		}
		if (accuracy > 5.0d) {
			accuracy = 5.0d;
			accuracyField.setText ("5");
		}
	} catch (NumberFormatException ignore) { }
	// The limit is parsed with ValueFormat rather than Double, so it may carry whatever notation
	// parseValue accepts. A value below 1 becomes 1.
	try {
		limit = ValueFormat.parseValue (limitField.getText());
		if (limit < 1.0d) {
			limit = 1.0d;
			limitField.setText ("1");
		}
	} catch (NumberFormatException ignore) { }
	
	//kind 1 is a capacitor
	final double[] samplingSeries = ESeries.buildSeries (
		(capsResistors[0].kind == 1) ? 
			capTolBox.getSelectedIndex() : resTolBox.getSelectedIndex());
	// The first component decides whether every row is formatted as capacitance or as resistance.
	boolean capacitive = (capsResistors[0].kind == 1);
	// For capacitive pairs, each triplet value is multiplied by 1e-12 before formatting, so 470 is
	// shown as 4.7e-10 farad. The deviation third is multiplied by 100, so 0.012 is shown as 1.2.
	ArrayList pairs = stage.findGainPairs (accuracy, limit, samplingSeries);
	final int lim = pairs.size();
	for (int i = 0; i < lim; ++i) {
		Triplet el = (Triplet)pairs.get (i);
		// This topology uses two consecutive triplets per row, filling both pair groups of the
		// seven-column layout; ++i skips the second one in the outer loop.
		if (stage.topology == Topology.LowpassTwoPoleMultipleFeedbackDiff) {
			Triplet el2 = (Triplet)pairs.get (++i);
			table.addRow (new Object[] {
				"", 
				capacitive ? ValueFormat.formatCapacitance (el.second*1e-12d) : 
					ValueFormat.formatResistance (el.second),
				capacitive ? ValueFormat.formatCapacitance (el.first*1e-12d) : 
					ValueFormat.formatResistance (el.first),
				ValueFormat.formatGeneral (el.third * 100d),
				capacitive ? ValueFormat.formatCapacitance (el2.second*1e-12d) : 
					ValueFormat.formatResistance (el2.second),
				capacitive ? ValueFormat.formatCapacitance (el2.first*1e-12d) : 
					ValueFormat.formatResistance (el2.first),
				ValueFormat.formatGeneral (el2.third * 100d)
				});
				continue;
		}
		// In each row the triplet's second value goes under the first header and its first value
		// under the second header.
		table.addRow (new Object[] {
			"", 
			capacitive ? ValueFormat.formatCapacitance (el.second*1e-12d) : 
				ValueFormat.formatResistance (el.second),
			capacitive ? ValueFormat.formatCapacitance (el.first*1e-12d) : 
				ValueFormat.formatResistance (el.first),
			ValueFormat.formatGeneral (el.third * 100d)
			});
	}
}

/**
 * Fills the values table with one row per component: name, computed value, value rounded to the
 * nearest member of that kind's E-series, and the sensitivity field, all in the same unit.
 */
private final void showValues (ArrayList components) {
	final double[] seriesResistor = ESeries.buildSeries (resTolBox.getSelectedIndex());
	final double[] seriesCapacitor = ESeries.buildSeries (capTolBox.getSelectedIndex());
	final double[] seriesInductor = ESeries.buildSeries (indTolBox.getSelectedIndex());

	DefaultTableModel table = (DefaultTableModel)valuesTable.getModel();
	table.setRowCount (0);
	double rounded = 0.0d;
	for (Iterator it = components.iterator(); it.hasNext();) {
		Component2 el = (Component2)it.next();
		// Kinds other than 1, 2 and 3 fall through the switch and get no row.
		switch (el.kind) {
			case 2://resistor
				rounded = ESeries.roundNearest (el.value, seriesResistor);
				table.addRow (new Object[] {
					el.name, 
					ValueFormat.formatResistance (el.value), 
					ValueFormat.formatResistance (rounded),
					ValueFormat.formatResistance (el.sensitivity)
					});
				break;
			case 1://capacitor
				rounded = ESeries.roundNearest (el.value, seriesCapacitor);
				table.addRow (new Object[] {
					el.name, 
					ValueFormat.formatCapacitance (el.value), 
					ValueFormat.formatCapacitance (rounded),
					ValueFormat.formatCapacitance (el.sensitivity)
					});
				break;
			case 3://inductor
				rounded = ESeries.roundNearest (el.value, seriesInductor);
				table.addRow (new Object[] {
					el.name, 
					ValueFormat.formatInductance (el.value), 
					ValueFormat.formatInductance (rounded),
					ValueFormat.formatInductance (el.sensitivity)
					});
				break;
		}
	}
}

/**
 * Writes the parameters into the stored sample list of section stageIndex, so the drawing layer
 * that shares this list shows the new values on repaint.
 */
private final void replaceStage (ArrayList params, int stageIndex) {
	FilterStage.applyParameters ((ArrayList)stageLists.get (stageIndex), params);
	drawing.repaint();
}

/**
 * Writes a comma-separated bill of materials for every stage of the design, with component values
 * rounded to the currently chosen E-series.
 */
private final void exportCsv (File file) throws IOException {
	PrintStream s = null;
	try {
			//BOM Bill Of Materials
		s = new PrintStream (file, "UTF-8");
		// Each stage opens with a "Stage n" line whose other columns are empty. In each component
		// line, Value holds the sensitivity field, Standard Value holds the rounded value and
		// Quantity is always 1.
		s.println ("Name, Value, Standard Value, Quantity, Description");
		final double[] seriesCapacitor = ESeries.buildSeries (capTolBox.getSelectedIndex());
		final double[] seriesResistor = ESeries.buildSeries (resTolBox.getSelectedIndex());
		final double[] seriesInductor = ESeries.buildSeries (indTolBox.getSelectedIndex());
		for (Iterator it = design.sections.iterator(); it.hasNext();) {
			FilterStage stage = (FilterStage)it.next();
			s.printf ("Stage %d,,,,%n", stage.stage);
			ArrayList params = stage.getParameters();
			for (Iterator bt = params.iterator(); bt.hasNext();) {
				Component2 el = (Component2)bt.next();
				switch (el.kind) {
					case 2://resistor
						s.printf ("%s, %s, %s, 1, %s%n", el.name, 
							ValueFormat.formatResistance (el.sensitivity),
							ValueFormat.formatResistance (
								ESeries.roundNearest(el.value, seriesResistor)),
								"Resistor");
						break;
					case 1://capacitor
						s.printf ("%s, %s, %s, 1, %s%n", el.name, 
							ValueFormat.formatCapacitance (el.sensitivity),
							ValueFormat.formatCapacitance (
								ESeries.roundNearest(el.value, seriesCapacitor)),
								"Capacitor");
						break;
					case 3://inductor
						s.printf ("%s, %s, %s, 1, %s%n", el.name, 
							ValueFormat.formatInductance (el.sensitivity),
							ValueFormat.formatInductance (
								ESeries.roundNearest(el.value, seriesInductor)),
								"Inductor");
						break;
					// Amplifiers have no standard value; their value field is written into
					// Description, formatted as a frequency.
					case 4://op amp
						s.printf ("%s, OpAmp,, 1, %s%n", el.name, 
							ValueFormat.formatFrequency (el.value));
						break;
					case 5://fully differential amplifier
						s.printf ("%s, FDA,, 1, %s%n", el.name, 
							ValueFormat.formatFrequency (el.value));
						break;
				}
			}
		}
		s.flush();
		// PrintStream swallows write errors, so checkError is the only way to detect a failed
		// write before the file is closed.
		if (s.checkError()) throw new IOException (file.toString());
	} catch (Exception ex) {
		// Any failure, including an unsupported encoding or an unopenable file, reaches the caller
		// as an IOException that carries the original message.
		throw new IOException (ex.getMessage());
	} finally {
		if (s != null) s.close();
	}
}

//--interface SelectionListener--------------------------------------------------

@Override
public final void onSelected (int row, Composite element) {
	// Called with the index of a section and a clicked schematic element. The element is matched
	// by name in that stage, and clicks on elements that match no component are ignored.
	FilterStage stage = design.sections.get (row);
	final Component2 el = stage.findComponent (element.getName());
	if (el == null) return;

	boolean changed = false;
	// The dialog edits a copy, so the stage changes only through computeParamResponse below. Kinds
	// other than 1, 2 and 3 open no dialog.
	final Component2 copy = new Component2 (el.owner, el.kind, el.name, el.value, el.sensitivity);
	switch (copy.kind) {
		case 2://resistor
			new ResistorDialog (this, copy, resTolBox.getSelectedIndex(), true);
			break;
		case 1://capacitor
			new CapacitorDialog (this, copy, capTolBox.getSelectedIndex(), true);
			break;
		case 3://inductor
			new InductorDialog (this, copy, indTolBox.getSelectedIndex(), true);
			break;
	}
	// A non-positive value after the dialog ends the edit without touching the stage.
	if (copy.sensitivity <= 0.0d) return;
	try {
		copy.owner.computeParamResponse (copy.name, copy.sensitivity, 
			ESeries.buildSeries (capTolBox.getSelectedIndex()),
			ESeries.buildSeries (resTolBox.getSelectedIndex()),
			ESeries.buildSeries (indTolBox.getSelectedIndex()));
		changed = true;
	} catch (FilterException ex) {
		// When the stage rejects the value, a popup shows the message, changed stays false, and
		// the drawing and tables are left as they were.
		new TemporaryPopupLauncher (this, ex.getMessage());
	}
	if (changed) {
		ArrayList params = el.owner.getParameters();
		// Stage numbers are 1-based, so stage 2 maps to sample list 1. Selecting that stage in the
		// combo box fires its action event, which refreshes all three tables.
		final int stageIdx = el.owner.stage - 1;
		replaceStage (params, stageIdx);
		cascadeBox.setSelectedIndex (stageIdx);
	}
}

//--listeners actions------------------------------------------------------------

//ActionListener
@Override
public final void actionPerformed (ActionEvent ev) {
	Object eventSrc = ev.getSource();
	
	//events
	if (eventSrc == cascadeBox) {
		// A stage change refreshes all three tables; the E-series boxes below refresh only the two
		// that depend on rounding.
		int stageIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
		FilterStage stage = design.sections.get (stageIdx);
		showCascadeParams (stage);
		showGainTable (stage);
		showValues (stage.getParameters());
		return;
	}
	if ((eventSrc == resTolBox) || (eventSrc == capTolBox) || (eventSrc == indTolBox)) {
		// The tolerance boxes and fields can fire while no design is loaded; an empty combo box
		// means there is no stage to refresh.
		if (cascadeBox.getItemCount() > 0) {
			int stageIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
			FilterStage stage = design.sections.get (stageIdx);
			showGainTable (stage);
			showValues (stage.getParameters());
		}
		return;
	}
	if ((eventSrc == accuracyField) || (eventSrc == limitField)) {
		if (cascadeBox.getItemCount() > 0) {
			int stageIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
			FilterStage stage = design.sections.get (stageIdx);
			showGainTable (stage);
		}
		return;
	}
	//button reset
	if (eventSrc == resetButton) {
		// Recomputes the selected stage's values from the current E-series. It then updates the
		// drawing and the values table and clears both table selections; an empty gain selection
		// is ignored by valueChanged.
		final int stageIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
		FilterStage stage = design.sections.get (stageIdx);
		stage.computeValues (
			ESeries.buildSeries (capTolBox.getSelectedIndex()),
			ESeries.buildSeries (resTolBox.getSelectedIndex()),
			ESeries.buildSeries (indTolBox.getSelectedIndex()));
		ArrayList params = stage.getParameters();
		replaceStage (params, stageIdx);
		showValues (params);
		gainTable.clearSelection();
		valuesTable.clearSelection();
		return;
	}
	//button save ---> report
	if (eventSrc == saveButton) {
		// lastDir is shared by save and load. The chooser offers only the five listed formats,
		// HTML is selected first, and the suggested file name is the design's filter type.
		JFileChooser picker = new JFileChooser (lastDir == null ? "" : lastDir);
		picker.setMultiSelectionEnabled (false);
		picker.setFileSelectionMode (JFileChooser.FILES_ONLY);
		picker.setAcceptAllFileFilterUsed (false);
		picker.addChoosableFileFilter (new FileNameExtensionFilter (
				Messages.getString("Sch.FileHtml")+" (*.htm)", "htm"));
		picker.addChoosableFileFilter (new FileNameExtensionFilter (
				Messages.getString("Sch.FilePicture")+" (*.png)", "png"));
		picker.addChoosableFileFilter (new FileNameExtensionFilter (
				Messages.getString("Sch.FilePicture")+" (*.gif)", "gif"));
		picker.addChoosableFileFilter (new FileNameExtensionFilter (
				Messages.getString("Sch.FileBOM")+" (*.csv)", "csv"));
		picker.addChoosableFileFilter (new FileNameExtensionFilter (
				Messages.getString("Sch.FileBin")+" (*.fdp)", "fdp"));
		picker.setFileFilter (picker.getChoosableFileFilters()[0]);
		picker.setSelectedFile (new File (design.filterType.toString()));
		if (picker.showSaveDialog (this) == JFileChooser.APPROVE_OPTION) {
			File chosen = picker.getSelectedFile();
			String pathName = chosen.toString();		
			FileNameExtensionFilter extType = (FileNameExtensionFilter)picker.getFileFilter();
			// Appends the chosen filter's extension when the name lacks it; for example, "lowpass"
			// with the PNG filter becomes "lowpass.png".
			if (!pathName.endsWith ("."+extType.getExtensions()[0])) {
				pathName += "."+extType.getExtensions()[0];
				chosen = new File (pathName);
			}

			// Only an explicit Yes overwrites; No or closing the dialog cancels.
			if (chosen.exists())
				if (JOptionPane.showConfirmDialog (this, Messages.getString("Sch.MsgFileExists"), 
					Messages.getString("Sch.TitleSaveConfirm"), 
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
			// Stored before writing, so the next chooser opens here even if the write then fails.
			lastDir = pathName;
			try {//fail => IOException
				switch (extType.getExtensions()[0]) {
					case "htm":
						HtmlExport.writeHtmlReport (chosen, design, capTolBox.getSelectedIndex(),
							resTolBox.getSelectedIndex(), indTolBox.getSelectedIndex());
						break;
					case "png":
					case "gif": {
						// The image is sized to the drawing's world bounds, rounded to the nearest
						// pixel; a width of 412.6 becomes 413.
						final Bounds world = drawing.getWorldBounds();
						BufferedImage image = new BufferedImage (
							(int)(world.width() + 0.5f), 
							(int)(world.height() + 0.5f), BufferedImage.TYPE_INT_ARGB);
						drawing.drawLayers (image.getGraphics(), image.getWidth(), image.getHeight());
						ImageIO.write (image, extType.getExtensions()[0], chosen);
						}
						break;
					case "csv":
						exportCsv (chosen);
						break;
					case "fdp": {
						ObjectOutputStream s = null;
						try {
							// Writes the design with Java serialization; this format is the one
							// the load button reads back.
							s = new ObjectOutputStream (new FileOutputStream (chosen));
							s.writeObject (design);
							s.flush();
						} catch (Exception ex) {
							throw new IOException (ex.getMessage());
						} finally {
							if (s != null) 
								s.close();
						}
						}
						break;
				}
			} catch (IOException ex) { 
				// I/O failures from any format, including rewrapped serialization and CSV errors,
				// show the same save-error dialog; any other exception goes to TheApp.showError.
				JOptionPane.showMessageDialog (this, Messages.getString("Sch.ExSaveError"), 
					Messages.getString("Sch.TitleError"), JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex) {
				TheApp.showError (ex);
			}
		}
		return;
	}
	//button load ---> load fdp
	if (eventSrc == loadButton) {
		// Both streams are kept so the finally block can close the file even when the
		// ObjectInputStream constructor fails on a bad header.
		ObjectInputStream s = null;
		FileInputStream in = null;
		try {
			JFileChooser picker = new JFileChooser (lastDir == null ? "" : lastDir);
			picker.setMultiSelectionEnabled (false);
			picker.setFileSelectionMode (JFileChooser.FILES_ONLY);
			picker.setAcceptAllFileFilterUsed (false);
			picker.addChoosableFileFilter (new FileNameExtensionFilter (
					Messages.getString("Sch.FileBin")+" (*.fdp)", "fdp"));
			if (picker.showOpenDialog (this) != JFileChooser.APPROVE_OPTION)
				return;
			File chosen = picker.getSelectedFile();
			lastDir = chosen.getParent();
			// Every class named in the stream is checked with isDesignClass before it is resolved.
			// A rejection throws InvalidClassException, an IOException, so it ends in the
			// load-error dialog.
			s = new ObjectInputStream (in = new FileInputStream (chosen)) {
				@Override
				protected Class<?> resolveClass (ObjectStreamClass desc) 
					throws IOException, ClassNotFoundException {
					if (!isDesignClass (desc.getName()))
						throw new InvalidClassException (desc.getName(), "unexpected class in design file");
					return super.resolveClass (desc);
				}
			};
			FilterDesign loaded = (FilterDesign)s.readObject();
			// The loaded design goes to the controller rather than to setDesign, so it is shown
			// the same way as any other design.
			controller.showSweep (loaded);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog (this, Messages.getString("Sch.ExLoadError"), 
				Messages.getString("Sch.TitleError"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			TheApp.showError (ex);
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the file stream
			// is closed directly only when the object stream was never built.
			if (s != null) try { s.close(); } catch (IOException ign) {}
			else if (in != null) try { in.close(); } catch (IOException ign) {}
		}
		return;
	}
	//button recalculate
	if (eventSrc == recalcButton) {
		// Recalculate is delegated to the controller.
		controller.showChart();
		return;
	}
}

//TableModelListener
@Override
public final void tableChanged (TableModelEvent ev) {
	// Reacts to a cell edit in the values table by recomputing the stage with the new value for
	// the component named in column 0 of that row.
	int firstIdx = ev.getFirstRow();
	int column = ev.getColumn();
	// Row inserts and deletes from showValues report all columns as -1, so only single-cell edits
	// pass this check and showValues cannot call back into itself.
	if ((firstIdx >= 0) && (column >= 0)) {
		DefaultTableModel table = (DefaultTableModel)ev.getSource();
		int selectedIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
		FilterStage stage = design.sections.get (selectedIdx);
		try {
			double value = ValueFormat.parseValue ((String)table.getValueAt (firstIdx, column));
			// Zero, negative or unparsable text takes the same path: the table is rebuilt from the
			// unchanged stage, which restores the old value.
			if (value <= 0.0d) throw new NumberFormatException();
			// After a successful recompute the drawing, values, cascade parameters and gain pairs
			// all refresh, because any of them can depend on the edited component.
			stage.computeParamResponse ((String)table.getValueAt (firstIdx, 0), value, 
				ESeries.buildSeries (capTolBox.getSelectedIndex()),
				ESeries.buildSeries (resTolBox.getSelectedIndex()),
				ESeries.buildSeries (indTolBox.getSelectedIndex()));
			final ArrayList params = stage.getParameters();
			replaceStage (params, selectedIdx);
			showValues (params);
			showCascadeParams (stage);
			showGainTable (stage);
		} catch (NumberFormatException ex) {
			// Rebuilding the values table removes the bad text from the edited cell.
			showValues (stage.getParameters());
		} catch (FilterException ex) {
			JOptionPane.showMessageDialog (this, ex.getMessage(), 
				Messages.getString("Sch.TitleError"), JOptionPane.ERROR_MESSAGE);
			showValues (stage.getParameters());
		}
	}
}

//ListSelectionListener
@Override
public final void valueChanged (ListSelectionEvent ev) {
	// Applying the selected gain-table row sets every component in the row's pairs to the listed
	// values and recomputes the stage. Intermediate events while dragging and events with an empty
	// selection are ignored.
	if (ev.getValueIsAdjusting()) return;
	ListSelectionModel selection = (ListSelectionModel)ev.getSource();
	if (!selection.isSelectionEmpty()) {
		final int row = selection.getMinSelectionIndex();
		final int selectedIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
		final FilterStage stage = design.sections.get (selectedIdx);
		//apply the values of the selected sample row to the stage
		DefaultTableModel table = (DefaultTableModel)gainTable.getModel();
		TableColumnModel cols = gainTable.getColumnModel();
		try {
			// Two components per pair group: 7 columns give (7-1)/3 = 2 groups, and shifting left
			// by one gives 4 components.
			Component2[] components = new Component2[(table.getColumnCount() - 1) / 3 << 1];
			for (int i = 0, t = 0, lim = components.length; i < lim; t += 3) {
				double value = ValueFormat.parseValue ((String)table.getValueAt (row, t+1));
				// Each component gets kind 0, takes its name from the column header and uses the
				// parsed cell value as both value and sensitivity.
				components[i++] = new Component2 (stage, 0, 
					(String)cols.getColumn (t+1).getHeaderValue(), value, value);
				value = ValueFormat.parseValue ((String)table.getValueAt (row, t+2));
				components[i++] = new Component2 (stage, 0, 
					(String)cols.getColumn (t+2).getHeaderValue(), value, value);
			}
			// Only the drawing and the values table are refreshed; the gain table is left alone so
			// the chosen row stays selected.
			stage.computeComponentResponse (components,
				ESeries.buildSeries (capTolBox.getSelectedIndex()),
				ESeries.buildSeries (resTolBox.getSelectedIndex()),
				ESeries.buildSeries (indTolBox.getSelectedIndex()));
			final ArrayList params = stage.getParameters();
			replaceStage (params, selectedIdx);
			showValues (params);
		
		} catch (NumberFormatException ex) {
			// A cell that does not parse, such as a header-only table after invalidState, leaves
			// the stage untouched.
			return;
		} catch (FilterException ex) {
			JOptionPane.showMessageDialog (this, ex.getMessage(), 
				Messages.getString("Sch.TitleError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
}

//FocusListener
@Override
public final void focusGained (FocusEvent ev) {
	((JTextField)ev.getSource()).selectAll();
}

/**
 * Losing focus applies the accuracy or limit like pressing Enter does, so only the gain table is
 * rebuilt.
 */
@Override
public final void focusLost (FocusEvent ev) {
	Object eventSrc = ev.getSource();
	if ((eventSrc == accuracyField) || (eventSrc == limitField)) {
		if (cascadeBox.getItemCount() > 0) {
			int stageIdx = ((Integer)cascadeBox.getSelectedItem()).intValue() - 1;
			FilterStage stage = design.sections.get (stageIdx);
			showGainTable (stage);
		}
		return;
	}
}

/**
 * Static, so the last used directory is shared across all instances for the life of the program.
 */
private static String lastDir = null;

/**
 * Decides which class names a design file may contain: classes whose names start with filter.,
 * circuit. or gui., classes placed directly in java.lang or java.util, and arrays of these or of
 * primitives.
 */
private static boolean isDesignClass (String name) {
	int dims = 0;
	while (dims < name.length() && name.charAt (dims) == '[') ++dims;
	// Leading '[' characters mark array dimensions; for example, "[[D" gives two dimensions and
	// the element "D".
	String element = name.substring (dims);
	if (dims > 0) {
		// A one-letter element after the brackets is a primitive array and is accepted. Any other
		// element without the L...; wrapper is rejected, and "[Lfilter.Foo;" is unwrapped to
		// "filter.Foo".
		if (!(element.startsWith ("L") && element.endsWith (";")))
			return element.length() == 1;//array of primitives
		element = element.substring (1, element.length() - 1);
	}
	if (element.startsWith ("filter.") || element.startsWith ("circuit.") || element.startsWith ("gui."))
		return true;
	// Only the exact package counts, so "java.util.ArrayList" passes but a class in a subpackage
	// such as java.util.concurrent does not. A name without a dot gets an empty package and is
	// rejected.
	int dot = element.lastIndexOf ('.');
	String pkg = dot < 0 ? "" : element.substring (0, dot);
	return pkg.equals ("java.lang") || pkg.equals ("java.util");
}

}//SchematicPanel2
