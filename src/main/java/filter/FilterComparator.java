package filter;

import java.util.Comparator;

final class FilterComparator implements Comparator {
	/**
	 * Compares filter designs by the Q of their last section in ascending order.
	 */
	public final int compare(Object o1, Object o2) {
		FilterDesign lf1, lf2;
		double c1, c2;

		lf1=(FilterDesign)o1;
		lf2=(FilterDesign)o2;
		// Designs with no positive section q get 0.0 and so sort first.
		c1=lf1.lastSectionQ();
		c2=lf2.lastSectionQ();
		return Double.compare(c1, c2);
	}
}
