/*
 * Holds three doubles fixed at construction; only classes in the filter package can create one.
 */
package filter;

public final class Triplet
{
	public final double first;
	public final double second;
	public final double third;
	Triplet(final double first, final double second, final double third)
	{
		this.first=first;
		this.second=second;
		this.third=third;
	}
}
