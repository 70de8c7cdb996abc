package filter;

/**
 * scale is fixed at construction. Only offset can be changed afterwards.
 */
public final class Pair
{
	public final double scale;
	public double offset;
	Pair(final double scale, final double offset)
	{
		this.scale=scale;
		this.offset=offset;
	}
}
