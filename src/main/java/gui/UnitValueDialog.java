package gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import circuit.units.ESeries;
import circuit.units.ValueFormat;
import filter.Component2;

/**
 * Base dialog used to edit component values
 *
 */
abstract class UnitValueDialog extends JDialog implements ActionListener, FocusListener, DocumentListener {

	/**
	 * Name field (non-editable)
	 */
	private final JTextField nameField = new JTextField(5);

	/**
	 * Current value field (non-editable)
	 */
	private final JTextField calculatedField = new JTextField(8);

	/**
	 * Result field
	 */
	private final JTextField resultField = new JTextField(20);

	/**
	 * The value field
	 */
	private final JTextField valueField = new JTextField(8);

	/**
	 * The unit combo
	 */
	private final JComboBox unitBox;

	/**
	 * The OK button
	 */
	private final JButton okButton = new JButton(Messages.getString("Btn.OK")); //$NON-NLS-1$

	/**
	 * The Cancel button
	 */
	private final JButton cancelButton = new JButton(Messages.getString("Btn.Cancel")); //$NON-NLS-1$

	/**
	 * The component
	 */
	private final Component2 entry;

	/**
	 * List of allowed values
	 */
	private final double[] series;

	/**
	 * Create the dialog
	 *
	 * @param parent
	 *            The parent component
	 * @param item
	 *            The component in question
	 * @param seriesIndex
	 *            The E-series index
	 * @param cascade
	 *            flag to indicate whether inside cascade description
	 */
	UnitValueDialog(final JComponent parent, final Component2 item, final int seriesIndex, final boolean cascade) {
		super();
		entry = item;
		// Allowed values come from the chosen E-series; seriesIndex also indexes
		// ESeries.seriesNames for the header label.
		series = ESeries.buildSeries(seriesIndex);

		unitBox = new JComboBox(getUnits());

		// Fill in the fields
		nameField.setText(item.name);
		calculatedField.setText(formatValue(item.value));
		// The editable field starts from item.sensitivity; item.value is only shown read-only.
		valueField.setText(formatValue(item.sensitivity));
		resultField.setHorizontalAlignment(SwingConstants.CENTER);
		// Runs before the document listener is attached, so setting the texts above triggers no
		// extra update.
		updateResult();

		// Set before the action listener is attached, so restoring the remembered unit does not
		// call setUnit.
		unitBox.setSelectedItem(getUnit());

		nameField.setEditable(false);
		calculatedField.setEditable(false);
		resultField.setEditable(false);
		nameField.setFocusable(false);
		calculatedField.setFocusable(false);
		resultField.setFocusable(false);
		valueField.addFocusListener(this);

		// Register listeners
		unitBox.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		valueField.getDocument().addDocumentListener(this);

		// Register keyboard action
		final CloseAction closeAction = new CloseAction(this);
		// Escape closes through CloseAction and leaves entry.sensitivity untouched, unlike Cancel.
		this.rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE"); //$NON-NLS-1$ //$NON-NLS-2$
		this.rootPane.getActionMap().put("ESCAPE", closeAction); //$NON-NLS-1$
		// Enter activates OK.
		this.rootPane.setDefaultButton(okButton);

		// Build UI
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

		final Insets insets = new Insets(2, 2, 2, 2);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gs;
		gs = new GridBagConstraints();
		gs.insets = insets;
		gs.anchor = GridBagConstraints.EAST;
		gs.fill = GridBagConstraints.BOTH;
		gs.gridwidth = 1;
		gs.gridy = 0;
		gs.gridx = 0;
		panel.add(new JLabel(Messages.getString("Sch.HdrName"), SwingConstants.CENTER), gs); //$NON-NLS-1$
		gs.gridx++;
		panel.add(new JLabel(Messages.getString("Sch.HdrValue"), SwingConstants.CENTER), gs); //$NON-NLS-1$
		gs.gridx++;
		panel.add(new JLabel(Messages.getString("Sch.HdrStandard") + " " + ESeries.seriesNames[seriesIndex], SwingConstants.CENTER), gs); //$NON-NLS-1$//$NON-NLS-2$
		gs.gridx++;
		panel.add(new JLabel(Messages.getString("Sch.HdrUsed"), SwingConstants.CENTER), gs); //$NON-NLS-1$
		gs.gridy++;
		gs.gridx = 0;
		// The second row has five cells; the unit combo sits in a fifth column with no header.
		panel.add(nameField, gs);
		gs.gridx++;
		panel.add(calculatedField, gs);
		gs.gridx++;
		panel.add(resultField, gs);
		gs.gridx++;
		panel.add(valueField, gs);
		gs.gridx++;
		panel.add(unitBox, gs);
		add(panel);

		panel = new JPanel(new GridLayout());
		panel.add(okButton);
		panel.add(cancelButton);
		add(panel);

		String s = getDialogTitle();
		if (cascade) {
			// item.owner must be non-null whenever cascade is set.
			s = s + ", " + Messages.getString("Sch.LblCascade") + " " + Integer.toString(item.owner.stage); //$NON-NLS-1$ //$NON-NLS-2$
		}
		setTitle(s);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModal(true);
		// Pack before positioning so the final size is used when centring on the parent.
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
		// The dialog is modal, so setVisible blocks until it closes; the constructor returns only
		// then, and the caller can read entry.sensitivity afterwards.
		setVisible(true);
	}

	/**
	 * get dialog title
	 *
	 * @return dialog title
	 */
	abstract String getDialogTitle();

	/**
	 * get list of units
	 *
	 * @return the list of units
	 */
	abstract ScaledUnit[] getUnits();

	/**
	 * Set the unit
	 *
	 * @param u
	 *            the unit
	 */
	abstract void setUnit(ScaledUnit u);

	/**
	 * Get the unit
	 *
	 * @return the unit
	 */
	abstract ScaledUnit getUnit();

	/**
	 * Format the value
	 *
	 * @param d
	 *            double value to be formatted
	 * @return string to display
	 */
	abstract String formatValue(double d);

	/**
	 * Extract the value from a string
	 *
	 * @param s
	 *            the string
	 * @return the value
	 */
	private double parseValue(String s) {
		final double d = ValueFormat.parseValue(s);
		final char c = s.charAt(s.length() - 1);
		// A plain number is scaled by the selected unit
		if (Character.isDigit(c) || c == '.') {
			// E.g. "4.7" with kOhm selected gives 4.7 * 1e3 = 4700.
			return d * (((ScaledUnit) unitBox.getSelectedItem()).getFactor());
		}
		else {
			return d;
		}
	}

	/**
	 * Update the result field
	 */
	private void updateResult() {
		final String s = valueField.getText().trim();
		try {
			final double d = parseValue(s);
			// A negative value leaves the previous result showing.
			if (d >= 0) {
				// The result shows three series values: the one below, the nearest value, and
				// the one above.
				double nearest = ESeries.roundNearest(d, series);
				double decade = ESeries.decadeFactor(nearest, series);
				// A miss returns -(insertion point) - 1; an insertion point past the end wraps to
				// the first entry of the next decade.
				int i = ESeries.binarySearch(series, nearest / decade);
				if (i < 0) {
					i = -i - 1;
					if (i >= series.length) {
						i = i - series.length;
						decade *= 10;
					}
				}
				String result = formatValue(nearest);
				// Step down one entry. Below index 0, wrap to the last entry of the decade below.
				// E.g. if series[0] = 1.0, the last entry is 8.2, nearest = 1000 and decade = 1000, the
				// lower value is 8.2 * 100 = 820.
				i--;
				if (i < 0) {
					i = i + series.length;
					decade /= 10;
				}
				result = formatValue(series[i] * decade) + ' ' + result;
				// Two steps up from the lower value reaches the one above nearest, wrapping into
				// the next decade if needed.
				i += 2;
				if (i >= series.length) {
					i = i - series.length;
					decade *= 10;
				}
				result = result + ' ' + formatValue(series[i] * decade);
				resultField.setText(result);
			}
		}
		catch (final NumberFormatException ee) {
			// Incomplete input, leave the result as it is
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Do the action
		final Object source = e.getSource();
		if (source == unitBox) {
			// The subclass keeps this unit for later dialogs; a plain number in the field is
			// rescaled by the new unit.
			setUnit((ScaledUnit) unitBox.getSelectedItem());
			updateResult();
		}
		else {
			if (source == cancelButton) {
				// Cancel stores -1 in sensitivity.
				entry.sensitivity = -1;
			}
			if (source == okButton) {
				try {
					final double d = parseValue(valueField.getText().trim());
					// A negative value still closes the dialog but is not stored.
					if (d >= 0) {
						entry.sensitivity = d;
					}
				}
				catch (final NumberFormatException ee) {
					// Unparsable text keeps the dialog open.
					return;
				}
			}
			// Close the dialog
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Only valueField has this listener; focusing it selects its text so typing replaces it.
	 */
	@Override
	public final void focusGained(final FocusEvent e) {
		((JTextField) e.getSource()).selectAll();
	}

	@Override
	public final void focusLost(final FocusEvent e) {
	}

	/**
	 * Every edit recomputes the result field.
	 */
	@Override
	public void insertUpdate(final DocumentEvent e) {
		updateResult();
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		updateResult();
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		updateResult();
	}

}
