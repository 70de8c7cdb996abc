/*
 * Holds every input of a filter design as public, mutable fields, so callers can build a spec and
 * then change single fields, as the tests do with gain and fixedOrder. The class is Serializable
 * with a fixed serialVersionUID. clone gives a field-by-field copy, which is a full copy because
 * every field is a primitive.
 */
package filter;

import java.io.Serializable;

/**
 * The specification of a filter design. Frequencies are in Hz and attenuations in dB; for bandpass
 * and bandstop filters passbandWidth is the pass or rejection band width around centerFrequency.
 */
public final class FilterSpec implements Serializable, Cloneable
{
	/**
	 * A fixed serialVersionUID lets specs written by one build be read by another, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -4744188340740994411L;
	public double gain;
	/**
	 * When false, the caller passes order 0, as the wizard does, and the design picks the order
	 * and writes it back here; minimumOrderMeetsStopband reads it back from the spec.
	 */
	public boolean fixedOrder;
	public int order;
	public double quality;
	public double passbandAttenuation;
	public double stopbandAttenuation;
	public double ripple;
	/**
	 * The wizard fills only one of cornerFreq and centerFrequency, depending on the filter type,
	 * and sets the other to -1.0.
	 */
	public double cornerFreq;
	public double stopbandFrequency;
	public double centerFrequency;
	public double passbandWidth;
	public double stopbandWidth;
	public double timeDelay;
	public double phaseShift;

	public FilterSpec(final double gain, final boolean fixedOrder, final int order, final double quality,
		final double passbandAttenuation, final double stopbandAttenuation, final double ripple, final double cornerFreq,
		final double stopbandFrequency, final double centerFrequency, final double passbandWidth, final double stopbandWidth,
		final double timeDelay, final double phaseShift)
	{
		this.gain=gain;
		this.fixedOrder=fixedOrder;
		this.order=order;
		this.quality=quality;
		this.passbandAttenuation=passbandAttenuation;
		this.stopbandAttenuation=stopbandAttenuation;
		this.ripple=ripple;
		this.cornerFreq=cornerFreq;
		this.stopbandFrequency=stopbandFrequency;
		this.centerFrequency=centerFrequency;
		this.passbandWidth=passbandWidth;
		this.stopbandWidth=stopbandWidth;
		this.timeDelay=timeDelay;
		this.phaseShift=phaseShift;
	}

	@Override
	public final String toString()
	{
		return new StringBuilder().append("gain = ").append(this.gain).append("; fixedOrder = ").append(this.fixedOrder)
			.append("; order = ").append(this.order).append("; quality = ").append(this.quality)
			.append("; passbandAttenuation = ").append(this.passbandAttenuation).append("; stopbandAttenuation = ").append(this.stopbandAttenuation)
			.append("; ripple = ").append(this.ripple).append("; cornerFreq = ").append(this.cornerFreq)
			.append("; stopbandFrequency = ").append(this.stopbandFrequency).append("; centerFrequency = ").append(this.centerFrequency)
			.append("; passbandWidth = ").append(this.passbandWidth).append("; stopbandWidth = ").append(this.stopbandWidth)
			.append("; timeDelay = ").append(this.timeDelay).append("; phaseShift = ").append(this.phaseShift).toString();
	}

	@Override
	public final FilterSpec clone()
	{
		try
		{
			// Object.clone copies all fields; with only primitives here, a design that writes into
			// its copy leaves the original unchanged.
			return (FilterSpec)super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// Unreachable because the class implements Cloneable, so the checked exception is
			// turned into an AssertionError.
			throw new AssertionError(e);
		}
	}
}
