package filter;

import circuit.units.Complex;

/**
 * toString labels the state as "t" and leaves out elapsed. The constructor always starts elapsed
 * at 0.
 */
public final class FilterStage2
{
	public final double frequency;
	public Complex state;
	public double damping;
	public double elapsed;
	FilterStage2(final double frequency, final Complex state, final double damping)
	{
		this.frequency=frequency;
		this.state=state;
		this.damping=damping;
		this.elapsed=0.0;
	}
	final void step()
	{
		this.state=Complex.add(1.0, this.state);
	}
	final void stepBy(final double time)
	{
		this.state=Complex.scale(time, this.state);
	}
	@Override
	public final String toString()
	{
		return new StringBuilder().append("fr = ").append(this.frequency).append("; t = ").append(this.state).append(
			"; d = ").append(this.damping).toString();
	}
}
