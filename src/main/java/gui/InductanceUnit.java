package gui;

/**
 * The inductor units
 *
 */
enum InductanceUnit implements ScaledUnit {
	/**
	 * Declaration order is the combo order. The factor converts to henrys: 4.7 typed with mH gives
	 * 4.7e-3.
	 */
	nH(Messages.getString("LblnH"), 1e-9), //$NON-NLS-1$
	uH(Messages.getString("LbluH"), 1e-6), //$NON-NLS-1$
	mH(Messages.getString("LblmH"), 1e-3), //$NON-NLS-1$
	H(Messages.getString("LblH"), 1.0); //$NON-NLS-1$

	/**
	 * Name to display
	 */
	private final String label;

	/**
	 * The factor required to convert to Henrys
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
	InductanceUnit(final String s, final double f) {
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
