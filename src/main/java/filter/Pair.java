package filter;

/**
 * A point of a step response. time is fixed at construction. Only value can be changed afterwards.
 */
public final class Pair
{
	public final double time;
	public double value;
	Pair(final double time, final double value)
	{
		this.time=time;
		this.value=value;
	}
}
