/*
 * Names every circuit stage type the program knows, each shown by text fetched once from Messages.
 * implementedTypes returns the 20 of the 25 constants that create can build. create turns one of
 * those into a stage with preset values, using Butterworth poles from Pole.getPole, and returns
 * null for the rest. Callers that offer choices from implementedTypes can therefore expect a
 * non-null stage unless a stage constructor throws.
 */
package filter;

import gui.Messages;

public enum Topology
{
	LowpassOnePoleInv("FltTpgLPI"), LowpassOnePoleNonInv("FltTpgLPNI"), LowpassOnePoleFD("FltTpgLPFD"),
	LowpassTwoPoleMultipleFeedback("FltTpgLPMF"),
	LowpassTwoPoleMultipleFeedbackDiff("FltTpgLPMFDI"), LowpassTwoPoleMultipleFeedbackFullyDiff("FltTpgLPMFFD"), LowpassTwoPoleInTheLoop(
		"FltTpgLPIL"), LowpassTwoPoleInTheLoopFullyDiff("FltTpgLPILFD"), LowpassTwoPoleSallenKey("FltTpgLPSK"), LowpassTwoPoleRLC(
		"FltTpgLPRLC"), HighpassOnePoleInv("FltTpgHPI"), HighpassOnePoleNonInv("FltTpgHPNI"), HighpassOnePoleFD("FltTpgHPFD"),
	HighpassTwoPoleMultipleFeedback("FltTpgHPMF"), HighpassTwoPoleMultipleFeedbackFullyDiff("FltTpgHPMFFD"), HighpassTwoPoleSallenKey(
		"FltTpgHPSK"), BandpassTwoPoleMultipleFeedback("FltTpgBPMF"), BandpassTwoPoleMultipleFeedbackFullyDiff("FltTpgBPMFFD"), BandpassTwoPoleSallenKey(
		"FltTpgBPSK"), BandstopTwoPoleSallenKey("FltTpgBSSK"), AllpassOnePole("FltTpgAP"), AllpassTwoPoleMultipleFeedback("FltTpgAPMF"), InvAdder(
		"FltTpgInvAdd"), InvAmplifier("FltTpgInvAmp"), Subtractor("FltTpgSub");
	private final String text;
	private Topology(final String key)
	{
		this.text=Messages.get(key);
	}
	@Override
	public final String toString()
	{
		return this.text;
	}
	/**
	 * A fresh array is built on each call, so a caller may change it without affecting later
	 * calls. The allpass, adder, amplifier and subtractor constants are left out, matching the
	 * null cases in create.
	 */
	public final static Topology[] implementedTypes()
	{
		return new Topology[] { LowpassOnePoleInv, LowpassOnePoleNonInv, LowpassOnePoleFD, LowpassTwoPoleMultipleFeedback,
			LowpassTwoPoleMultipleFeedbackDiff, LowpassTwoPoleMultipleFeedbackFullyDiff, LowpassTwoPoleInTheLoop,
			LowpassTwoPoleInTheLoopFullyDiff, LowpassTwoPoleSallenKey, LowpassTwoPoleRLC, HighpassOnePoleInv,
			HighpassOnePoleNonInv, HighpassOnePoleFD, HighpassTwoPoleMultipleFeedback, HighpassTwoPoleMultipleFeedbackFullyDiff,
			HighpassTwoPoleSallenKey, BandpassTwoPoleMultipleFeedback, BandpassTwoPoleMultipleFeedbackFullyDiff,
			BandpassTwoPoleSallenKey, BandstopTwoPoleSallenKey };
	}
	/**
	 * topology must not be null, since a switch on null throws NullPointerException. Single-pole
	 * stages receive the order-1 Butterworth pole (1.0, 0.0) and two-pole lowpass and highpass
	 * stages receive the order-2 pair (0.7071, 0.7071). Most of them also get 1 plus the values
	 * 2.0 and 1.0e3.
	 */
	public final static FilterStage create(final Topology topology)
	{
		try
		{
			switch (topology)
			{
				case LowpassOnePoleInv:
					return new LowpassOnePoleInverting(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case LowpassOnePoleNonInv:
					return new LowpassOnePoleNonInverting(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case LowpassOnePoleFD:
					return new LowpassOnePoleStage(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleMultipleFeedback:
					return new TwoPoleMfbLowpass(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleMultipleFeedbackDiff:
					return new LowpassTwoPoleMfbDiff(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleMultipleFeedbackFullyDiff:
					return new MfbLowpassFilter(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleInTheLoop:
					return new TwoPoleLoopLowpass(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleInTheLoopFullyDiff:
					return new TwoPoleLowpassLoopFilter(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleSallenKey:
					return new LowpassTwoPoleSallenKey(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case LowpassTwoPoleRLC:
					// The RLC lowpass takes 0.9 and a false flag in place of 2.0.
					return new LowpassTwoPoleRlc(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 0.9, 1.0e3, false);
				case HighpassOnePoleInv:
					return new OnePoleHighpassInverting(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case HighpassOnePoleNonInv:
					return new OnePoleHighpassNonInverting(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case HighpassOnePoleFD:
					return new HighpassOnePoleStage(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, 1.0e3);
				case HighpassTwoPoleMultipleFeedback:
					return new MfbHighpassTwoPole(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case HighpassTwoPoleMultipleFeedbackFullyDiff:
					return new HighpassTwoPoleMfbFilter(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case HighpassTwoPoleSallenKey:
					return new HighpassTwoPoleSallenKey(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 2.0, 1.0e3);
				case BandpassTwoPoleMultipleFeedback:
					// The bandpass and bandstop stages take the order-1 real pole plus a
					// FilterSpec and a trailing 0.
					return new BandpassMfbFilter(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, new FilterSpec(2.0, true, 2, 0.0,
						-3.0, -1.0, 1.0, -1.0, -1.0, 1.0e3, 100.0, 1.0e3, -1.0, -1.0), 0);
				case BandpassTwoPoleMultipleFeedbackFullyDiff:
					return new BandpassMfbFullyDiffFilter(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, new FilterSpec(2.0, true,
						2, 0.0, -3.0, -1.0, 1.0, -1.0, -1.0, 1.0e3, 100.0, 1.0e3, -1.0, -1.0), 0);
				case BandpassTwoPoleSallenKey:
					return new BandpassSallenKey(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 2.0, new FilterSpec(2.0, true, 2, 0.0,
						-3.0, -1.0, 1.0, -1.0, -1.0, 1.0e3, 100.0, 1.0e3, -1.0, -1.0), 0);
				case BandstopTwoPoleSallenKey:
					// The bandstop stage uses 1.5 where the bandpass stages use 2.0, and its
					// FilterSpec swaps the 1.0e3 and 100.0 values.
					return new BandstopSallenKeyFilter(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 1.5, new FilterSpec(1.5, true, 2,
						0.0, -3.0, -1.0, 1.0, -1.0, -1.0, 1.0e3, 1.0e3, 100.0, -1.0, -1.0), 0);
				case AllpassOnePole:
				case AllpassTwoPoleMultipleFeedback:
				case InvAdder:
				case InvAmplifier:
				case Subtractor:
				default:
					// The five constants missing from implementedTypes fall through to here and
					// produce null.
					return null;
			}
		}
		catch (final FilterException e)
		{
			// A FilterException thrown while building a stage also ends as null, so null does not
			// show which of the two cases occurred.
			return null;
		}
	}
}
