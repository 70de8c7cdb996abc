/*
 * Lists the response families Pole.getPole draws on, each shown by its Messages text. Custom has
 * no case there, so getPole throws FilterException for it.
 */
package filter;

import gui.Messages;

public enum ResponseType
{
	Linear_Phase_005("FltRespLinearPhase005"), Linear_Phase_05("FltRespLinearPhase05"), Bessel("FltRespBessel"), Butterworth(
		"FltRespButterworth"), ChebyshevFirst("FltRespChebyshevFirst"), Gaussian_6dB("FltRespGaussian6dB"), Gaussian_12dB(
		"FltRespGaussian12dB"), Custom("FltRespCustom");
	private final String text;
	private ResponseType(final String key)
	{
		this.text=Messages.get(key);
	}
	@Override
	public final String toString()
	{
		return this.text;
	}
}
