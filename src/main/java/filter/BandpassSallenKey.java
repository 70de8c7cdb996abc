/*
 * Designs one second-order Sallen-Key bandpass section from a single prototype pole. The
 * constructor derives the section's Q, its shifted center (bandwidthFactor) and its inner gain
 * coefA, then calls computeValues to size two equal capacitors and five resistors. Each component
 * has an exact design value and a *Sensitivity copy. That copy is rounded to an E-series or, after
 * setParam or computeParamResponse, taken exactly. The response methods read only the copies:
 * getQ, getGain, sampleResponse, stepResponse, getReferenceFreq and getSummaryInfo. All component
 * fields start at -1.0, so the constructor's computeValues call must come before any of those
 * methods.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

final class BandpassSallenKey extends FilterStage
{
	private static final long serialVersionUID = -734743208463304176L;
	/** Central frequency */
	private final double centerFrequency;

	/** Variant used for the implementation */
	private int variant;

	/** Stage resistors */
	private double r1 = -1.0;
	private double r2 = -1.0;
	private double r3 = -1.0;
	private double r4 = -1.0;
	private double r5 = -1.0;

	/**
	 * Stage capacitors
	 */
	private double c1 = -1.0, c2 = -1.0;

	/**
	 * Real values for components used in the calculation of response
	 */
	private double c1Sensitivity = -1.0, c2Sensitivity = -1.0;
	/**
	 * Each *Sensitivity field is the value the response formulas use: either ESeries.roundNearest
	 * of the design value, or a value stored directly by setParam or computeParamResponse.
	 */
	private double r1Sensitivity = -1.0, r2Sensitivity = -1.0;
	private double r3Sensitivity = -1.0, r4Sensitivity = -1.0;
	private double r5Sensitivity = -1.0;

	/***************************************************************************
	 * Creates a second order Sallen-Key bandpass stage from the given pole.
	 */
	BandpassSallenKey(int stage, Pole pole, double gain, FilterSpec spec,
			int requestedVariant) throws FilterException
	{
		super(Topology.BandpassTwoPoleSallenKey, stage, pole);

		// Central frequency
		centerFrequency = spec.centerFrequency;

		// Ratio of central frequency to bandwidth
		double wn = centerFrequency / spec.passbandWidth;

		/****************************************************************
		 * - Determine stage Q
		 **************************************************************/
		if (requestedVariant != 3 && pole.imag != 0.0)
		{
			// Splits the pole into a bandpass pair: b = |p|²/wn² + 4 and t = 2·Re/wn. For example,
			// pole 0.7071 ± 0.7071j with wn = 10 gives b = 4.01 and t² = 0.02, so q = sqrt((4.01 +
			// 4.0000125) / 0.04) ≈ 14.15.
			double b = (pole.real * pole.real + pole.imag * pole.imag) / (wn * wn) + 4.0;
			double t = (2.0 * pole.real / wn);
			double t2 = t * t;
			q = Math.sqrt((b + Math.sqrt(b * b - t2 * 4.0))
					/ (t2 * 2.0));

			// Frequency shift factor of this stage
			double c = pole.real * q / wn;
			// With the numbers above, c = 0.7071·14.15/10 ≈ 1.0006 and then c ≈ 1.0353. The square
			// root is real only when c is at least 1.
			c = c + Math.sqrt(c * c - 1.0);

			// Determine variant to use
			if (requestedVariant == 0)
				variant = 1;
			else
				variant = requestedVariant;

			// Variant 1 is shifted below the center, variant 2 above it
			if (variant == 1)
			{
				// A 1000 Hz center gives about 965.9 Hz for variant 1 and 1035.3 Hz for variant 2.
				bandwidthFactor = centerFrequency / c;
			}
			else if (variant == 2)
			{
				bandwidthFactor = centerFrequency * c;
			}

			/************************************************************
			 * Compute inner gain
			 ***********************************************************/
			double qShift = q * ((centerFrequency / bandwidthFactor) - (bandwidthFactor / centerFrequency));
			// An off-tuned stage peaking at bandwidthFactor is down by sqrt(1 + qShift²) at the
			// overall center, so coefA raises the gain to compensate. For 1035.3 Hz and q = 14.15,
			// qShift ≈ -0.98 and coefA ≈ 1.40·gain.
			coefA = gain * Math.sqrt(1.0 + qShift * qShift);
		}
		else
		{
			// Real pole or forced variant: single stage at the center frequency
			q = wn / pole.real;
			bandwidthFactor = centerFrequency;

			coefA = gain;

			// Variant 3 makes needsSecondStage return false.
			variant = 3;
		}

		// Rejects designs whose inner gain reaches 2·q². With q = 14.15 the limit is about 400;
		// with q = 0.5, any coefA of 0.5 or more fails.
		if (2.0 * (q * q) - coefA <= 0.0)
		{
			throw new FilterException(Messages.get("ExGainBandwidthTooHigh"));
		}

		// Set gain and bandwidth in Hz
		this.gain = gain;
		// coefB is the stage bandwidth in Hz, e.g. 1035.3 / 14.15 ≈ 73 Hz.
		coefB = bandwidthFactor / q;

		// Null series leave the copies unrounded, as the comment on computeValues states, so the
		// stage starts from its exact design values.
		computeValues(null, null, null);
	}

	@Override
	public boolean isInverting()
	{
		return false;
	}

	boolean needsSecondStage()
	{
		// Variants 1 and 2 split a complex pole into two off-center sections; variant 3 is a
		// single section at the center.
		if (variant != 3)
			return true;
		else
			return false;
	}

	@Override
	public double gainPartner(double wn)
	{
		// For example, gain 3 and wn 1000 give 2000.
		return (gain - 1.0) * wn;
	}

	@Override
	public double gainError(double gain, double targetGain)
	{
		// When gain equals targetGain this is (2 - g)/g, which is 0 for a stage gain g of 2.
		return ((gain / targetGain) + 1.0 - this.gain) / this.gain;
	}


	/**
	 * Compute filter response given component values. A NULL means that
	 * component tolerance is not taken into account.
	 */
	@Override
	public void computeValues(double[] cSeries, double[] rSeries,
			double[] inductorSeries)
	{
		// Capacitor approach
		c1 = toleranceStep(centerFrequency);
		// Both capacitors are equal, and the resistor formulas below rely on that to simplify.
		c2 = c1;

		// Compute stage resistances
		double wn = 2.0 * Math.PI * bandwidthFactor;
		double wc1 = wn * c1;
		// Chosen so that r2·c1 = 1/w. With c1 = c2 = C, r2c2 becomes 1/w and wc1·r2c2 becomes C.
		r2 = 1.0 / wc1;
		double r2c2 = r2 * c2;
		// With equal capacitors this reduces to r1 = (3q + A - 1)/(A·w·C). For example, q = 10 and
		// A = 1 give r1 = 30/(wC).
		r1 = (q * ((1.0 / r2 + c1 / r2c2) / wn + wc1 * r2c2) + c1
				* (coefA - 1.0)) / (coefA * (wc1 * wc1) * r2c2);
		// Reduces to r1·A/(3q - 1), e.g. r1/29 for q = 10 and A = 1. The divisor stays positive
		// while 3q + A - 1 exceeds A.
		r3 = r1 / (wn * wc1 * r1 * r2c2 - 1.0);

		// Attenuation resistance
		r5 = 1000.0;
		// R5 is fixed at 1 kΩ and R4 sets the positive-feedback ratio: r4 = r5·q/(2q + A - 1),
		// e.g. 500 Ω for q = 10 and A = 1.
		r4 = r5 / (coefA * wc1 * r1 / q - 1.0);

		// Round off components to nearest values available
		c1Sensitivity = ESeries.roundNearest(c1, cSeries);
		c2Sensitivity = ESeries.roundNearest(c2, cSeries);
		r1Sensitivity = ESeries.roundNearest(r1, rSeries);
		r2Sensitivity = ESeries.roundNearest(r2, rSeries);
		r3Sensitivity = ESeries.roundNearest(r3, rSeries);
		r4Sensitivity = ESeries.roundNearest(r4, rSeries);
		r5Sensitivity = ESeries.roundNearest(r5, rSeries);
	}

	@Override
	public void computeComponentResponse(Component2[] components, double[] rSeries,
			double[] cSeries, double[] lSeries)
	{
		// Nothing to do
	}

	/**
	 * Compute stage response assuming that the specified parameter changed.
	 * The changed component keeps its exact value, the others are rounded.
	 */
	@Override
	public void computeParamResponse(String pId, double pValue,
			double[] cSeries, double[] rSeries, double[] lSeries)
	{
		// Each case keeps the given component and re-derives only some of the others; components
		// not named in a case keep their previous values.
		double wn = 2.0 * Math.PI * bandwidthFactor;

		// Recompute all parameters
		switch (pId)
		{
			case "R1":
			{
				r1 = pValue;

				// The capacitor follows from the fixed R1 by a fixed constant; r2 and r3 then
				// follow as in computeValues.
				c1 = 1.0 / (209.45 * r1);

				c2 = c1;
				double wc1 = wn * c1;
				r2 = 1.0 / wc1;
				double r2c2 = r2 * c2;
				r3 = r1 / (wn * wc1 * r1 * r2c2 - 1.0);
				break;
			}
			case "R2":
			{
				r2 = pValue;

				// Here r2 keeps the given value instead of 1/(wC), so only r1 and r3 are
				// re-derived from it.
				c1 = toleranceStep(centerFrequency);
				c2 = c1;
				double wc1 = wn * c1;
				double r2c2 = r2 * c2;
				r1 = (q * ((1.0 / r2 + c1 / r2c2) / wn + wc1 * r2c2) + c1
						* (coefA - 1.0)) / (coefA * (wc1 * wc1) * r2c2);
				r3 = r1 / (wn * wc1 * r1 * r2c2 - 1.0);
				break;
			}
			case "R3":
			{
				r3 = pValue;

				// The capacitors are derived from the fixed R3 by a fixed constant; r2 and r1
				// follow, and r3 is not recomputed.
				c2 = 1.035 / (wn * r3);
				c1 = c2;
				double wc1 = wn * c1;
				r2 = 1.0 / wc1;
				double r2c2 = r2 * c2;
				r1 = (q * ((1.0 / r2 + c1 / r2c2) / wn + wc1 * r2c2) + c1
						* (coefA - 1.0)) / (coefA * (wc1 * wc1) * r2c2);
				break;
			}
			case "R4":
				// Only a stage gain above 1 lets R4 or R5 move; otherwise the case only re-rounds
				// the existing values.
				if (gain > 1.0)
				{
					r4 = pValue;
					// Inverse of the R4 formula in computeValues, so the r5/r4 ratio matches the
					// design.
					r5 = r4 * (coefA * wn * r1 * c1 / q - 1.0);
				}
				break;
			case "R5":
				if (gain > 1.0)
				{
					r5 = pValue;
					r4 = r5 / (coefA * wn * r1 * c1 / q - 1.0);
				}
				break;
			case "C1":
			{
				c1 = pValue;
				c2 = c1;
				double wc1 = wn * c1;
				r2 = 1.0 / wc1;
				double r2c2 = r2 * c2;
				r1 = (q * ((1.0 / r2 + c1 / r2c2) / wn + wc1 * r2c2) + c1
						* (coefA - 1.0)) / (coefA * (wc1 * wc1) * r2c2);
				r3 = r1 / (wn * wc1 * r1 * r2c2 - 1.0);
				break;
			}
			case "C2":
			{
				c2 = pValue;
				c1 = c2;
				double wc1 = wn * c1;
				r2 = 1.0 / wc1;
				double r2c2 = r2 * c2;
				r1 = (q * ((1.0 / r2 + c1 / r2c2) / wn + wc1 * r2c2) + c1
						* (coefA - 1.0)) / (coefA * (wc1 * wc1) * r2c2);
				r3 = r1 / (wn * wc1 * r1 * r2c2 - 1.0);
				break;
			}
			default:
				// An unknown id rebuilds every value from scratch with no rounding and skips the
				// rounding below.
				computeValues(null, null, null);
				return;
		}

		// Round off components to nearest values available
		c1Sensitivity = "C1".equals(pId) ? c1 : ESeries.roundNearest(c1, cSeries);
		c2Sensitivity = "C2".equals(pId) ? c2 : ESeries.roundNearest(c2, cSeries);
		r1Sensitivity = "R1".equals(pId) ? r1 : ESeries.roundNearest(r1, rSeries);
		r2Sensitivity = "R2".equals(pId) ? r2 : ESeries.roundNearest(r2, rSeries);
		r3Sensitivity = "R3".equals(pId) ? r3 : ESeries.roundNearest(r3, rSeries);
		r4Sensitivity = "R4".equals(pId) ? r4 : ESeries.roundNearest(r4, rSeries);
		r5Sensitivity = "R5".equals(pId) ? r5 : ESeries.roundNearest(r5, rSeries);
	}

	@Override
	public ArrayList getParameters()
	{
		// Capacitors use kind 1, resistors kind 2 and the amplifier kind 4, the same as
		// findComponent. Gain, Freq and Q entries come after.
		ArrayList parameters = new ArrayList();

		// Add parameters to list
		parameters.add(new Component2(this, 1, "C1", c1, c1Sensitivity));
		parameters.add(new Component2(this, 1, "C2", c2, c2Sensitivity));
		parameters.add(new Component2(this, 2, "R1", r1, r1Sensitivity));
		parameters.add(new Component2(this, 2, "R2", r2, r2Sensitivity));
		parameters.add(new Component2(this, 2, "R3", r3, r3Sensitivity));
		parameters.add(new Component2(this, 2, "R4", r4, r4Sensitivity));
		parameters.add(new Component2(this, 2, "R5", r5, r5Sensitivity));
		// The amplifier's gain-bandwidth product comes from design values, so its exact and
		// rounded entries are the same.
		double gbw = gbwProduct(gain, bandwidthFactor, q);
		parameters.add(new Component2(this, 4, "U1", gbw, gbw));

		parameters.add(new Component2(this, "Gain", describeSchematicGain()));
		parameters.add(new Component2(this, "Freq", describeCenter()));
		parameters.add(new Component2(this, "Q", describeQ()));

		return parameters;
	}

	/**
	 * Get a given parameter
	 */
	@Override
	public Component2 findComponent(String id)
	{
		// Returns the same entries as getParameters for C1, C2, R1 to R5 and U1; any other id,
		// including Gain, Freq and Q, yields null.
		switch (id)
		{
			case "R1":
				return new Component2(this, 2, id, r1, r1Sensitivity);

			case "R2":
				return new Component2(this, 2, id, r2, r2Sensitivity);

			case "R3":
				return new Component2(this, 2, id, r3, r3Sensitivity);

			case "R4":
				return new Component2(this, 2, id, r4, r4Sensitivity);

			case "R5":
				return new Component2(this, 2, id, r5, r5Sensitivity);

			case "C1":
				return new Component2(this, 1, id, c1, c1Sensitivity);

			case "C2":
				return new Component2(this, 1, id, c2, c2Sensitivity);

			case "U1":
				double gbw = gbwProduct(gain, bandwidthFactor, q);
				return new Component2(this, 4, id, gbw, gbw);

			default:
				return null;
		}
	}

	@Override
	public Component2[] getComponents()
	{
		// This stage exposes its parts only through getParameters and findComponent.
		return new Component2[0];
	}

	/**
	 * Get Q from the rounded component values
	 */
	@Override
	public double getQ()
	{
		// b is the damping term; the positive-feedback part r5·r1/r4 lowers it. A b of zero or
		// below is reported as Q = 0, which getSummaryInfo shows as unstable.
		double b = r1Sensitivity * r3Sensitivity * (c1Sensitivity + c2Sensitivity)
				+ r2Sensitivity * c2Sensitivity * (r3Sensitivity - r5Sensitivity
						* r1Sensitivity / r4Sensitivity);
		if (b <= 0.0)
		{
			return 0.0;
		}
		else
		{
			double a = (r1Sensitivity + r3Sensitivity) * r1Sensitivity
					* r3Sensitivity * r2Sensitivity * c1Sensitivity * c2Sensitivity;
			return Math.sqrt(a) / b;
		}
	}

	@Override
	public double getGain()
	{
		double a = r2Sensitivity * r3Sensitivity * (r5Sensitivity + r4Sensitivity);
		double b = ((1.0 + c1Sensitivity / c2Sensitivity) * r1Sensitivity
				+ r2Sensitivity) * r3Sensitivity * r4Sensitivity
				- r1Sensitivity * r2Sensitivity * r5Sensitivity;
		return a / b;
	}

	@Override
	public ArrayList sampleResponse(double minFreq, double maxFreq, int nPoints)
	{
		ArrayList freqResponse = new ArrayList();

		/****************************************************************
		 * Sample frequency spectrum
		 ***************************************************************/
		double b = (1.0 / (c2Sensitivity * r2Sensitivity))
				+ (1.0 / (c1Sensitivity * r2Sensitivity))
				- (r5Sensitivity / (r4Sensitivity * r3Sensitivity * c1Sensitivity));
		double B = (1.0 / (r1Sensitivity * c1Sensitivity)) + b;
		double a = B * B;
		double c = ((r1Sensitivity + r3Sensitivity) / (r1Sensitivity * r2Sensitivity
				* r3Sensitivity * c1Sensitivity * c2Sensitivity));
		double D = ((1.0 + (r5Sensitivity / r4Sensitivity)) / (r1Sensitivity * c1Sensitivity));

		boolean isLog = false;
		double log2 = Math.log(2.0);

		// Determine if must employ logarithmic scale
		if (nPoints < 0)
		{
			// A negative nPoints asks for |nPoints| points spaced in log2 of frequency. For
			// example, 10 to 10000 Hz with -4 gives 10, 100, 1000 and 10000 Hz. At least two
			// points are needed, or the step divides by zero.
			nPoints = -nPoints;
			isLog = true;
			maxFreq = Math.log(maxFreq) / log2;
			minFreq = Math.log(minFreq) / log2;
		}

		// Sampling interval between frequencies
		double incFreq = (maxFreq - minFreq) / (nPoints - 1);

		// Compute response
		for (int i = 0; i < nPoints; i++)
		{
			double f = (incFreq * i) + minFreq;
			if (isLog)
			{
				// Computes e^(x·ln 2), i.e. 2^x, which undoes the log2 mapping.
				f = Math.pow(Math.E, f * log2);
			}

			// Evaluate transfer function at this frequency
			double w = f * 2.0 * Math.PI;
			double w2 = w * w;
			double re = c - w2;
			Complex Z = new Complex(re, B * w);
			Complex H = Complex.divide(new Complex(0.0, D * w), Z);

			// Group delay in microseconds
			double delay = B * (w2 + c) / (re * re + a * w2);
			delay = delay * 1e6;

			// Add to spectrum
			freqResponse.add(new ResponsePoint(f, H, delay));
		}

		/****************************************************************
		 * Compute delay from the input in case this is the first stage
		 ***************************************************************/
		if (stage == 1)
		{
			// Only the first stage fills inputImpedance: R1 scaled by the magnitude ratio of the
			// stage denominator to a polynomial built from e and the partial damping b.
			double e = 1.0 / (r2Sensitivity * r3Sensitivity * c1Sensitivity * c2Sensitivity);
			double scale = r1Sensitivity;

			// The list holds only ResponsePoint entries, as built above, so the unchecked cast
			// holds.
			for (ResponsePoint point : (ArrayList<ResponsePoint>) freqResponse)
			{
				double w = point.frequency * 2.0 * Math.PI;
				double w2 = w * w;

				point.inputImpedance = scale * Complex.divide(new Complex(c - w2, w * B),
						new Complex(e - w2, b * w)).abs();
			}
		}

		return freqResponse;
	}

	@Override
	public ArrayList stepResponse(double fRef)
	{
		// Coefficients
		double a = (r5Sensitivity + r4Sensitivity) * r2Sensitivity * r3Sensitivity
				* c2Sensitivity;
		double b = r3Sensitivity * r4Sensitivity * (c1Sensitivity
						* r1Sensitivity + (c2Sensitivity * r2Sensitivity)
						+ (c2Sensitivity * r1Sensitivity))
						- (c2Sensitivity * r1Sensitivity * r2Sensitivity
								* r5Sensitivity);
		double c = r1Sensitivity * r2Sensitivity * r3Sensitivity
				* r4Sensitivity * c1Sensitivity * c2Sensitivity;
		double d = r4Sensitivity * (r3Sensitivity + r1Sensitivity);

		// The arguments go in the order a, d, c, b. Reordering them changes the polynomial handed
		// to sweepTimeDomain.
		return sweepTimeDomain(fRef, a, d, c, b);
	}

	@Override
	public ArrayList getInfoItems()
	{
		// Reports design values (coefA in plain form and dB, bandwidthFactor, coefB), not values
		// computed from the rounded components.
		ArrayList infoItems = super.getInfoItems();

		// Compute useful parameters
		infoItems.add(new LabeledValue(Messages.get("FltInnerGain"),
				Messages.format("FltGainParam2",
				ValueFormat.formatGeneral(coefA),
				ValueFormat.formatGeneral(ValueFormat.toDecibels(coefA)))));
		infoItems.add(new LabeledValue(Messages.get("FltCenterFreq"),
				ValueFormat.formatFrequency(bandwidthFactor)));
		infoItems.add(new LabeledValue(Messages.get("FltPassbandWidth"),
				ValueFormat.formatFrequency(coefB)));

		return infoItems;
	}

	@Override
	public ArrayList buildSchematic()
	{
		return SchematicElement.buildBandpassTwoPoleSallenKey();
	}

	@Override
	double getReferenceFreq()
	{
		// sqrt(c)/(2π), using the same ω0² term c as sampleResponse.
		return (Math.sqrt((r3Sensitivity + r1Sensitivity)
				/ (r1Sensitivity * r2Sensitivity * r3Sensitivity
						* c1Sensitivity * c2Sensitivity))) / (2.0 * Math.PI);
	}


	@Override
	public void setParam(String paramId, double value)
	{
		// Set some components to impose the other ones dynamically
		switch (paramId)
		{
			case "R5":
				// R5 is applied before the positivity check below, so a value of zero or less
				// still takes effect.
				r5 = value;
				r5Sensitivity = value;

				// Adjust R4, otherwise it will become negative
				if (r2 * c2 * (r3 - r5 * r1 / r4)
						+ r1 * r3 * (c1 + c2) <= 0.0)
				{
					r4 = (1.01 * r1
							* r5)
							/ (r3 + (r1 * r3 * (c1 + c2) / (r2 * c2)));
					r4Sensitivity = r4;
				}
				break;
		}

		// Set other components (don't consider negative or zero)
		if (value > 0.0)
		{
			switch (paramId)
			{
				case "C1":
				case "C2":
					c1 = value;
					c1Sensitivity = value;
					c2 = value;
					c2Sensitivity = value;
					break;
				case "R1":
					r1 = value;
					r1Sensitivity = value;
					break;
				case "R2":
					r2 = value;
					r2Sensitivity = value;
					break;
				case "R3":
					r3 = value;
					r3Sensitivity = value;
					break;
				case "R4":
					r4 = value;
					r4Sensitivity = value;

					// Adjust R5 in case it becomes negative
					if (r2 * c2 * (r3 - r5 * r1 / r4)
							+ r1 * r3 * (c1 + c2) <= 0.0)
					{
						// Puts R5 at 0.99 times its threshold, which leaves the damping term just
						// above zero.
						r5 = (.99 * r4
								* (r3 + (r1 * r3 * (c1 + c2) / (r2 * c2)))
								/ r1);
						r5Sensitivity = r5;
					}
					// Returns early, because R4 has just had its own check.
					return;
			}

			// Adjust R5 in case it becomes negative
			if (r2 * c2 * (r3 - r5 * r1 / r4)
					+ r1 * r3 * (c1 + c2) <= 0.0)
			{
				r5 = (.99 * r4
						* (r3 + (r1 * r3 * (c1 + c2) / (r2 * c2))) / r1);
				r5Sensitivity = r5;
			}
		}
	}

	@Override
	public ArrayList getSummaryInfo()
	{
		// The center frequency and bandwidth here come from the rounded values, unlike those in
		// getInfoItems.
		ArrayList data = super.getSummaryInfo();

		// Add center frequency
		data.add(new LabeledValue(Messages.get("FltCenterFreq"),
				ValueFormat.formatFrequency(getReferenceFreq())));

		// Add bandwidth
		if (getQ() > 0.0)
		{
			// The expression equals sampleResponse's B divided by 2π, clamped at zero.
			data.add(new LabeledValue(Messages.get("FltPassbandWidth"),
					ValueFormat.formatFrequency(Math.max(0.0,
					((c1Sensitivity + c2Sensitivity)
					/ (r2Sensitivity * c1Sensitivity * c2Sensitivity)
					+ ((r3Sensitivity - (r5Sensitivity
							* r1Sensitivity / r4Sensitivity))
							/ (r1Sensitivity * r3Sensitivity * c1Sensitivity)))
					/ (2.0 * Math.PI)))));
		}
		else
		{
			data.add(new LabeledValue(Messages.get("FltPassbandWidth"),
					Messages.get("FltUnstable")));
		}

		return data;
	}

}
