/*
 * Names the five filter kinds; each constant's display text is looked up once from Messages when
 * the enum loads.
 */
package filter;

import gui.Messages;

public enum FilterType
{
	Lowpass("FltLowpass"), Highpass("FltHighpass"), Bandpass("FltBandpass"), Bandstop("FltBandstop"), Allpass("FltAllpass");
	private final String text;
	private FilterType(final String key)
	{
		this.text=Messages.get(key);
	}
	@Override
	public final String toString()
	{
		return this.text;
	}
}
