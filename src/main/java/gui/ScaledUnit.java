package gui;

/**
 * Interface available for value multiplier lists
 *
 */
interface ScaledUnit {

	/**
	 * get multiplier factor
	 *
	 * @return multiplier factor
	 */
	double getFactor();

}
