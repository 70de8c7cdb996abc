package gui;

/**
 * The capacitor units
 *
 */
enum CapacitanceUnit implements ScaledUnit {
	/**
	 * Declaration order is the combo order. The factor converts to farads: 22 typed with nF gives
	 * 2.2e-8.
	 */
	pF(Messages.getString("LblpF"), 1e-12), //$NON-NLS-1$
	nF(Messages.getString("LblnF"), 1e-9), //$NON-NLS-1$
	uF(Messages.getString("LbluF"), 1e-6); //$NON-NLS-1$

	/**
	 * Name to display
	 */
	private final String label;

	/**
	 * The factor required to convert to Farads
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
	CapacitanceUnit(final String s, final double f) {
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
