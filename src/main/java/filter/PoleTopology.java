/*
 * Lists the circuit topologies that can realise a single pole or a pole pair. Each constant's
 * toString returns text fetched from Messages by its key once, when the enum initialises.
 */
package filter;

import gui.Messages;

public enum PoleTopology
{
	RealPoleNonInv("FltTpgRPNonInv"), RealPoleInv("FltTpgRPInv"), RealPole_FullyDifferential("FltTpgRPFD"),
	MultipleFeedback_SingleEndedInput("FltTpgMFSI"),
	MultipleFeedback_DifferentialInput("FltTpgMFDI"), MultipleFeedback_FullyDifferential("FltTpgMFFD"), InTheLoop_SingleEndedInput(
		"FltTpgILSI"), InTheLoop_FullyDifferential("FltTpgILFD"), SallenKey("FltTpgSK"), HighRLC("FltTpgHighRLC"), LowRLC(
		"FltTpgLowRLC");
	private final String text;
	private PoleTopology(final String key)
	{
		this.text=Messages.get(key);
	}
	@Override
	public final String toString()
	{
		return this.text;
	}
}
