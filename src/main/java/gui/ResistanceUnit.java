package gui;

/**
 * The resistor units
 *
 */
enum ResistanceUnit implements ScaledUnit {
	/**
	 * Declaration order is the combo order. The factor converts to ohms: 4.7 typed with kOhm gives
	 * 4700.
	 */
	Ohm(Messages.getString("LblOhm"), 1.0), //$NON-NLS-1$
	kOhm(Messages.getString("LblKOhm"), 1e3), //$NON-NLS-1$
	MOhm(Messages.getString("LblMOhm"), 1e6); //$NON-NLS-1$

	/**
	 * Name to display
	 */
	private final String label;

	/**
	 * The factor required to convert to Ohms
	 */
	private final double factor;

	/**
	 * Create the unit
	 *
	 * @param s
	 *            name to display
	 * @param f
	 *            conversion factor
	 */
	ResistanceUnit(final String s, final double f) {
		label = s;
		factor = f;
	}

	@Override
	public final String toString() {
		return label;
	}

	@Override
	public final double getFactor() {
		return factor;
	}
}
