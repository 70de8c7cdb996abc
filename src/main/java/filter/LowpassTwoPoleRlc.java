/*
 * Designs and analyses a second-order low-pass stage made of two resistors, an inductor and a
 * capacitor. Each part is held twice: as an exact value from the design equations and as a value
 * rounded to a preferred series (the Scaled fields). The constructor checks gain and Q, then
 * computeValues sizes the parts. Without a resistor series it fixes R1 + R2 = 2000; with one it
 * scans R2 over series values below 20000 and keeps the set whose realized Q and 3 dB frequency
 * best match the target. computeComponentResponse, computeParamResponse and setParam fix one or
 * more parts and rederive or leave the rest, and getGain, getQ, getReferenceFreq, the sweeps and
 * the summary read only the Scaled fields.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

/**
 * Second-order low-pass filter stage built from R1, R2, L1 and C1.
 */
final class LowpassTwoPoleRlc extends FilterStage
{
	private static final long serialVersionUID = -8797312706347864805L;
	// selects the sign of the square root when solving for L1
	private final boolean positiveRoot;

	/**
	 * Exact value from the design equations; the Scaled field below is the same part rounded to a
	 * series, or the fixed value when a part is set directly.
	 */
	private double c1Value;

	private double r1Value;

	private double r2Value;

	private double l1Value;

	/**
	 * Rounded counterparts, read by getGain, getQ, getReferenceFreq, the sweeps and the summary.
	 */
	private double c1Scaled;

	private double r1Scaled;

	private double r2Scaled;

	private double l1Scaled;

	LowpassTwoPoleRlc(final int index, final Pole pole, final double gain, final double fc, final boolean positiveRoot) throws FilterException
	{
		super(Topology.LowpassTwoPoleRLC, index, pole);
		// -1.0 marks a value not yet computed; the computeValues call at the end of the
		// constructor overwrites all eight.
		this.c1Value = -1.0;
		this.r1Value = -1.0;
		this.r2Value = -1.0;
		this.l1Value = -1.0;
		this.c1Scaled = -1.0;
		this.r1Scaled = -1.0;
		this.r2Scaled = -1.0;
		this.l1Scaled = -1.0;
		this.positiveRoot = positiveRoot;
		// Gain is the R2/(R1 + R2) divider ratio, and the qcrit formula below needs 1 − gain > 0,
		// so gain ≥ 1 is rejected first.
		if (gain >= 1.0)
		{
			throw new FilterException();
		}
		// qcrit is the Q at which 1 − 4q²(1 − gain), the radicand in computeValues, reaches zero;
		// gain 0.5 gives qcrit ≈ 0.707.
		final double qcrit = 0.5 * Math.sqrt(1.0 / (1.0 - gain));
		if (this.q >= qcrit)
		{
			// minGain solves the same condition for gain, 1 − 1/(4q²); for q = 1 the message
			// reports 0.75.
			final double t = this.q / 0.5;
			final double minGain = 1.0 - 1.0 / (t * t);
			final String msg = Messages.format("ExGainTooLow1", ValueFormat.formatGeneral(minGain));
			throw new FilterException(msg);
		}
		this.gain = gain;
		// Stored scaled by coefC; computeValues uses it directly as the design frequency.
		this.bandwidthFactor = this.coefC * fc;
		// Initial sizing with no series lists, so the resistors stay unrounded.
		this.computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting()
	{
		return false;
	}

	@Override
	public final void computeValues(final double[] capSeries, final double[] resSeries, final double[] indSeries)
	{
		// The root is real only while 4q²(1 − gain) ≤ 1, which the constructor enforces;
		// positiveRoot picks which of the two L1 solutions is used.
		double root = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
		if (!this.positiveRoot)
		{
			root = -root;
		}
		// factor is 1 ± root: L1 = (R1 + R2)·factor/(2ωq).
		final double factor = 1.0 + root;
		final double omega = 2.0 * Math.PI * this.bandwidthFactor;
		final double lScale = 1.0 / (omega * 2.0 * this.q);
		// Together with lScale this fixes gain·L1·C1 = 1/ω², so C1 = lcProduct/L1.
		final double lcProduct = 1.0 / (this.gain * omega * omega);
		// Without a resistor series, R2 = 2000·gain and R1 = 2000 − R2, so R1 + R2 = 2000 and the
		// divider equals gain; for gain 0.5 both are 1000. Only C1 and L1 are rounded.
		if (resSeries == null)
		{
			this.r2Value = 2000.0 * this.gain;
			this.r1Value = this.r2Value / this.gain - this.r2Value;
			this.l1Value = lScale * factor * (this.r1Value + this.r2Value);
			this.c1Value = lcProduct / this.l1Value;
			this.r1Scaled = this.r1Value;
			this.r2Scaled = this.r2Value;
			this.c1Scaled = ESeries.roundNearest(this.c1Value, capSeries);
			this.l1Scaled = ESeries.roundNearest(this.l1Value, indSeries);
			return;
		}
		// Starts the R2 scan at the series position ESeries finds for 2000; an index past the end
		// moves to the first entry of the next decade.
		double decade = ESeries.decadeFactor(2000.0, resSeries);
		int i = ESeries.insertionIndex(2000.0 / decade, resSeries);
		if (i >= resSeries.length)
		{
			decade *= 10.0;
			i -= resSeries.length;
		}
		// targetBw is the 3 dB frequency of the ideal design; each candidate is scored against it
		// and against q.
		final double targetBw = this.bandwidthFactor * rootFactor(this.q);
		double bestError = Double.MAX_VALUE;
		double bestR1 = 0.0;
		double bestR1Scaled = 0.0;
		double bestR2 = 0.0;
		double bestC1 = 0.0;
		double bestC1Scaled = 0.0;
		double bestL1 = 0.0;
		double bestL1Scaled = 0.0;
		// Each pass fixes R2 at a series value, then rounds R1, L1 and C1 in that order, each
		// computed from the already rounded earlier parts, and scores the realized gain, Q and 3
		// dB frequency of those rounded values.
		this.r2Value = resSeries[i] * decade;
		while (this.r2Value < 20000.0)
		{
			this.r1Value = this.r2Value / this.gain - this.r2Value;
			this.r1Scaled = ESeries.roundNearest(this.r1Value, resSeries);
			this.l1Value = lScale * factor * (this.r1Scaled + this.r2Value);
			this.l1Scaled = ESeries.roundNearest(this.l1Value, indSeries);
			this.c1Value = lcProduct / this.l1Scaled;
			this.c1Scaled = ESeries.roundNearest(this.c1Value, capSeries);
			final double gainScaled = this.r2Value / (this.r1Scaled + this.r2Value);
			// Same Q formula as getQ, applied to the candidate parts.
			final double qScaled = Math.sqrt(1.0 / (gainScaled * this.l1Scaled * this.c1Scaled)) / (1.0 / (this.r2Value * this.c1Scaled) + this.r1Scaled / this.l1Scaled);
			final double bw = 1.0 / (2.0 * Math.PI * Math.sqrt(gainScaled * this.c1Scaled * this.l1Scaled)) * rootFactor(qScaled);

			final double bwRatio = bw / targetBw;
			final double qRatio = qScaled / this.q;

			// Sums the relative deviations of bandwidth and Q; a bandwidth 2% high with Q 1% low
			// scores 0.03. Strict < keeps the lower R2 on a tie.
			final double error = Math.abs(bwRatio - 1.0) + Math.abs(qRatio - 1.0);
			if (error < bestError)
			{
				bestError = error;
				bestR1 = this.r1Value;
				bestR1Scaled = this.r1Scaled;
				bestR2 = this.r2Value;
				bestC1 = this.c1Value;
				bestC1Scaled = this.c1Scaled;
				bestL1 = this.l1Value;
				bestL1Scaled = this.l1Scaled;
			}
			// Steps to the next series entry, wrapping into the next decade, until R2 reaches
			// 20000.
			if (++i >= resSeries.length)
			{
				decade *= 10.0;
				i = 0;
			}
			this.r2Value = resSeries[i] * decade;
		}
		this.r1Value = bestR1;
		this.r1Scaled = bestR1Scaled;
		this.r2Value = bestR2;
		// r2Scaled equals r2Value because every R2 candidate is already a series value.
		this.r2Scaled = bestR2;
		this.c1Value = bestC1;
		this.c1Scaled = bestC1Scaled;
		this.l1Value = bestL1;
		this.l1Scaled = bestL1Scaled;
	}

	@Override
	public final Component2[] getComponents()
	{
		// Only the two resistors are exposed, the same two names computeComponentResponse accepts.
		return new Component2[]
		{
			new Component2(this, 2, "R2", this.r2Value, this.r2Scaled), new Component2(this, 2, "R1", this.r1Value, this.r1Scaled)
		};
	}

	@Override
	public final double gainPartner(final double omega)
	{
		// Given R2 (passed as omega), returns the R1 that gives the target divider: R2/gain − R2;
		// with gain 0.5, 1000 gives 1000.
		return omega / this.gain - omega;
	}

	@Override
	public final double gainError(final double r1, final double r2)
	{
		// Gain 0.5 with r1 = 1000 and r2 = 1100 gives 1100/2100 − 0.5 ≈ 0.024, which is ≈ 0.048
		// once divided.
		final double errGain = r2 / (r1 + r2) - this.gain;
		return errGain / this.gain; // relative to the target gain
	}

	@Override
	public final void computeComponentResponse(final Component2[] comps, final double[] capSeries, final double[] resSeries, final double[] indSeries) throws FilterException
	{
		// Resistor values come from each component's sensitivity field; any other name throws,
		// keeping assignments already made.
		for (final Component2 comp : comps)
		{
			switch (comp.name)
			{
				case "R1":
					this.r1Value = comp.sensitivity;
					break;
				case "R2":
					this.r2Value = comp.sensitivity;
					break;
				default:
					throw new FilterException(comp.name);
			}
		}
		// L1 and C1 follow from the given resistors by the equations of computeValues; the
		// resistors stay exact and only L1 and C1 are rounded.
		final double omega = 2.0 * Math.PI * this.bandwidthFactor;
		final double l = (this.r1Value + this.r2Value) / (omega * 2.0 * this.q);
		final double root = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
		if (this.positiveRoot)
		{
			this.l1Value = l * (1.0 + root);
		}
		else
		{
			this.l1Value = l * (1.0 - root);
		}
		this.c1Value = 1.0 / (this.gain * this.l1Value * omega * omega);
		this.r1Scaled = this.r1Value;
		this.r2Scaled = this.r2Value;
		this.c1Scaled = ESeries.roundNearest(this.c1Value, capSeries);
		this.l1Scaled = ESeries.roundNearest(this.l1Value, indSeries);
	}

	@Override
	public final void computeParamResponse(final String name, final double value, final double[] capSeries, final double[] resSeries, final double[] indSeries)
	{
		final double omega = 2.0 * Math.PI * this.bandwidthFactor;
		// Holds the named part at value and derives the others so gain, Q and design frequency are
		// kept; at the end the named part keeps its exact value and every other part is rounded.
		switch (name)
		{
			case "C1":
				this.c1Value = value;
				// From gain·L1·C1 = 1/ω², L1 follows from C1.
				this.l1Value = 1.0 / (this.gain * this.c1Value * omega * omega);
				final double dTmp1 = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
				double rSum;
				if (this.positiveRoot)
				{
					// rSum is R1 + R2, inverting L1 = (R1 + R2)(1 ± root)/(2ωq).
					rSum = this.l1Value * 2.0 * omega * this.q / (dTmp1 + 1.0);
				}
				else
				{
					rSum = this.l1Value * 2.0 * omega * this.q / (1.0 - dTmp1);
				}
				// Splits R1 + R2 by the divider: R2 = gain·rSum and R1 = rSum − R2.
				this.r2Value = this.gain * rSum;
				this.r1Value = this.r2Value / this.gain - this.r2Value;
				break;
			case "R1":
				this.r1Value = value;
				if (this.gain < 1.0)
				{
					// From R2/(R1 + R2) = gain, R2 = gain·R1/(1 − gain); for gain 0.5, R1 = 1000
					// gives R2 = 1000.
					this.r2Value = this.gain * this.r1Value / (1.0 - this.gain);
				}
				double l = (this.r1Value + this.r2Value) / (omega * 2.0 * this.q);
				final double dTmp2 = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
				if (this.positiveRoot)
				{
					this.l1Value = l * (1.0 + dTmp2);
				}
				else
				{
					this.l1Value = l * (1.0 - dTmp2);
				}
				this.c1Value = 1.0 / (this.gain * this.l1Value * omega * omega);
				break;
			case "R2":
				this.r2Value = value;
				if (this.gain < 1.0)
				{
					this.r1Value = this.r2Value / this.gain - this.r2Value;
				}
				l = (this.r1Value + this.r2Value) / (omega * 2.0 * this.q);
				final double dTmp3 = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
				if (this.positiveRoot)
				{
					this.l1Value = l * (1.0 + dTmp3);
				}
				else
				{
					this.l1Value = l * (1.0 - dTmp3);
				}
				this.c1Value = 1.0 / (this.gain * this.l1Value * omega * omega);
				break;
			case "L1":
				this.l1Value = value;
				this.c1Value = 1.0 / (this.gain * this.l1Value * omega * omega);
				final double dTmp4 = Math.sqrt(1.0 - (1.0 - this.gain) * 4.0 * this.q * this.q);
				if (this.positiveRoot)
				{
					// Same inversion as the C1 case, with R2 taken as gain times R1 + R2.
					this.r2Value = this.gain * (this.l1Value * 2.0 * omega * this.q / (dTmp4 + 1.0));
				}
				else
				{
					this.r2Value = this.gain * (this.l1Value * 2.0 * omega * this.q / (1.0 - dTmp4));
				}
				this.r1Value = this.r2Value / this.gain - this.r2Value;
				break;
			default:
				// Unknown names restore the default design and return before the rounding below.
				this.computeValues(null, null, null);
				return;
		}
		this.c1Scaled = ("C1".equals(name) ? this.c1Value : ESeries.roundNearest(this.c1Value, capSeries));
		this.l1Scaled = ("L1".equals(name) ? this.l1Value : ESeries.roundNearest(this.l1Value, indSeries));
		this.r1Scaled = ("R1".equals(name) ? this.r1Value : ESeries.roundNearest(this.r1Value, resSeries));
		this.r2Scaled = ("R2".equals(name) ? this.r2Value : ESeries.roundNearest(this.r2Value, resSeries));
	}

	@Override
	public final double getQ()
	{
		// Uses the realized divider gain, not the target gain, so resistor rounding shows in the
		// result.
		return Math.sqrt(1.0 / (this.getGain() * this.l1Scaled * this.c1Scaled)) / (1.0 / (this.r2Scaled * this.c1Scaled) + this.r1Scaled / this.l1Scaled);
	}

	@Override
	public final double getGain()
	{
		return this.r2Scaled / (this.r1Scaled + this.r2Scaled);
	}

	@Override
	public final ArrayList sampleResponse(final double fStart, final double fEnd, final int numPoints)
	{
		final double g = this.getGain();
		final double rsum = this.r1Scaled + this.r2Scaled;
		// a1 and a2 are the ω and ω² coefficients of the 1 − a2ω² + j·a1ω form used below;
		// stepResponse builds the same pair.
		final double a1 = this.l1Scaled / rsum + this.r1Scaled * g * this.c1Scaled;
		final double a2 = g * this.l1Scaled * this.c1Scaled;
		final ArrayList samples = sweepLogRlc(fStart, fEnd, numPoints, g, a2, a1);
		// For the first stage, each sample's inputImpedance becomes |(R1+R2)(1 − a2ω² + j·a1ω)/(1 +
		// j·R2·C1·ω)|, which equals R1 + R2 at ω = 0.
		if (this.stage == 1)
		{
			final double a3 = a1 * rsum;
			final double b1 = a2 * rsum;
			final double b2 = this.c1Scaled * this.r2Scaled;
			for (final ResponsePoint sample : (ArrayList<ResponsePoint>) samples)
			{
				final double omega = sample.frequency * (2.0 * Math.PI);
				final Complex z1 = new Complex(rsum - b1 * omega * omega, a3 * omega);
				final Complex z2 = new Complex(1.0, b2 * omega);
				final Complex z3 = Complex.divide(z1, z2);
				sample.inputImpedance = z3.abs();
			}
			return samples;
		}
		return samples;
	}

	@Override
	public final ArrayList stepResponse(final double f)
	{
		final double g = this.getGain();
		final double a1 = this.l1Scaled / (this.r1Scaled + this.r2Scaled) + this.r1Scaled * g * this.c1Scaled;
		final double a2 = g * this.l1Scaled * this.c1Scaled;
		return sweepSecondOrder(f, g, a2, a1);
	}

	@Override
	public final ArrayList getParameters()
	{
		// Each part is listed with its exact and rounded value, followed by four descriptive rows.
		final ArrayList parameters = new ArrayList();
		parameters.add(new Component2(this, 1, "C1", this.c1Value, this.c1Scaled));
		parameters.add(new Component2(this, 2, "R1", this.r1Value, this.r1Scaled));
		parameters.add(new Component2(this, 2, "R2", this.r2Value, this.r2Scaled));
		parameters.add(new Component2(this, 3, "L1", this.l1Value, this.l1Scaled));
		parameters.add(new Component2(this, "Gain", this.describeSchematicGain()));
		parameters.add(new Component2(this, "Freq", this.describeCutoff()));
		parameters.add(new Component2(this, "Q", this.describeQ()));
		parameters.add(new Component2(this, "Freq3", this.describeFreq3dB()));
		return parameters;
	}

	@Override
	public final Component2 findComponent(final String name)
	{
		switch (name)
		{
			case "C1":
				return new Component2(this, 1, name, this.c1Value, this.c1Scaled);
			case "R1":
				return new Component2(this, 2, name, this.r1Value, this.r1Scaled);
			case "R2":
				return new Component2(this, 2, name, this.r2Value, this.r2Scaled);
			case "L1":
				return new Component2(this, 3, name, this.l1Value, this.l1Scaled);
			default:
				return null;
		}
	}

	@Override
	public final ArrayList getInfoItems()
	{
		final ArrayList result = super.getInfoItems();
		// Reports bandwidthFactor, the coefC-scaled design frequency, not the frequency the
		// rounded parts realize as in getSummaryInfo.
		result.add(new LabeledValue(Messages.getString("FltCutoffFreq"), ValueFormat.formatFrequency(this.bandwidthFactor)));
		return result;
	}

	@Override
	public final ArrayList buildSchematic()
	{
		return SchematicElement.buildLowpassTwoPoleRlc();
	}

	@Override
	final double getReferenceFreq()
	{
		// Natural frequency of the rounded circuit; before rounding gain·L1·C1 = 1/ω², so this
		// equals bandwidthFactor.
		return 1.0 / (2.0 * Math.PI * Math.sqrt(this.getGain() * this.c1Scaled * this.l1Scaled));
	}

	@Override
	public final void setParam(final String name, final double value)
	{
		// Rejects zero, negative and NaN values, since NaN also fails value > 0.
		if (!(value > 0.0))
		{
			return;
		}

		// Sets exact and rounded value alike and changes no other part; unknown names are ignored.
		switch (name)
		{
			case "L1":
				this.l1Value = value;
				this.l1Scaled = value;
				break;
			case "C1":
				this.c1Value = value;
				this.c1Scaled = value;
				break;
			case "R1":
				this.r1Value = value;
				this.r1Scaled = value;
				break;
			case "R2":
				this.r2Value = value;
				this.r2Scaled = value;
				break;
		}
	}

	@Override
	public final ArrayList getSummaryInfo()
	{
		final ArrayList items = super.getSummaryInfo();
		final double fc = this.getReferenceFreq();
		items.add(new LabeledValue(Messages.getString("FltCutoffFreq"), ValueFormat.formatFrequency(fc)));
		final double q = this.getQ();
		// The 3 dB frequency needs q > 0. Overshoot is added only above q = 0.5, and beta, peak
		// gain and peak frequency only above INV_SQRT2.
		if (q > 0.0)
		{
			items.add(new LabeledValue(Messages.getString("FltFreq3dB"), ValueFormat.formatFrequency(fc * rootFactor(q))));
			if (q > 0.5)
			{
				if (q > INV_SQRT2)
				{
					final double beta = scaleForQ(q);
					items.add(new LabeledValue(Messages.getString("FltBeta"), Messages.format("FltBetaParam2", ValueFormat.formatGeneral(beta), ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)))));
					// Peak gain is beta times the realized divider gain.
					final double sc = beta * this.getGain();
					items.add(new LabeledValue(Messages.getString("FltGainBeta"), Messages.format("FltGainParam2", ValueFormat.formatGeneral(sc), ValueFormat.formatGeneral(ValueFormat.toDecibels(sc)))));
					items.add(new LabeledValue(Messages.getString("FltPeakFreq"), ValueFormat.formatFrequency(fc * peakFrequencyRatio(q))));
				}
				items.add(new LabeledValue(Messages.getString("FltOvershoot"), ValueFormat.formatPercent(overshootPercent(q))));
			}
		}
		return items;
	}
}
