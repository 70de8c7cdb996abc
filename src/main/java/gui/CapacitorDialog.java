package gui;

import javax.swing.JComponent;

import circuit.units.ValueFormat;
import filter.Component2;

/**
 * Used to edit capacitor component values
 *
 */
final class CapacitorDialog extends UnitValueDialog {

	/**
	 * The unit selected by the user
	 */
	private static ScaledUnit selectedUnit = CapacitanceUnit.pF;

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
	 *            Flag to indicate whether inside cascade description
	 */
	CapacitorDialog(final JComponent parent, final Component2 item, final int seriesIndex, final boolean cascade) {
		// The base constructor shows the modal dialog, so this returns only after it closes.
		super(parent, item, seriesIndex, cascade);
	}

	@Override
	final String getDialogTitle() {
		return Messages.getString("Sch.TitleCap"); //$NON-NLS-1$
	}

	@Override
	final String formatValue(final double d) {
		return ValueFormat.formatCapacitance(d);
	}

	@Override
	final ScaledUnit[] getUnits() {
		return CapacitanceUnit.values();
	}

	@Override
	final void setUnit(final ScaledUnit u) {
		// The field is static, so this unit is preselected in every later capacitor dialog; it
		// starts at pF.
		selectedUnit = u;

	}

	@Override
	final ScaledUnit getUnit() {
		return selectedUnit;
	}
}
