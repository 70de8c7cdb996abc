/*
 * Holds one sample of a sweep: the complex response at a fixed frequency and its group delay.
 * inputImpedance is filled in after construction, as the stage tests read a nonzero value from
 * sweeps. addOne and scaleBy rewrite the response in place.
 */
package filter;

import circuit.units.Complex;

/**
 * toString labels the response as "t" and leaves out inputImpedance. The constructor always starts
 * inputImpedance at 0.
 */
public final class ResponsePoint
{
	public final double frequency;
	public Complex response;
	public double groupDelay;
	public double inputImpedance;
	ResponsePoint(final double frequency, final Complex response, final double groupDelay)
	{
		this.frequency=frequency;
		this.response=response;
		this.groupDelay=groupDelay;
		this.inputImpedance=0.0;
	}
	final void addOne()
	{
		// Replaces the response H with 1 + H.
		this.response=Complex.add(1.0, this.response);
	}
	final void scaleBy(final double factor)
	{
		this.response=Complex.scale(factor, this.response);
	}
	@Override
	public final String toString()
	{
		return new StringBuilder().append("fr = ").append(this.frequency).append("; t = ").append(this.response).append(
			"; d = ").append(this.groupDelay).toString();
	}
}
