package filter;

import gui.Messages;
import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import java.util.ArrayList;

/**
 * A two-pole active low-pass filter stage with the poles placed in
 * the feedback loop: three resistors and two capacitors.
 * <p>
 * The gain is set by R1 and R2: {@code |G| = R2/R1}. R2 and R3
 * together with {@code C1} and {@code C2} locate the poles.
 */
public final class TwoPoleLoopLowpass extends FilterStage {
 private static final long serialVersionUID = 18486652661984025L;

 /* Component2 values */
	private double resistor1          = -1.0;
    private double resistor2          = -1.0;
	private double resistor3          = -1.0;
    private double capacitor1         = -1.0;
    private double capacitor2         = -1.0;
    private double nominalResistor1   = -1.0;
 	private double nominalResistor2   = -1.0;
	private double nominalResistor3   = -1.0;
    private double nominalCapacitor1  = -1.0;
    private double nominalCapacitor2  = -1.0;

	/**
	 * Constructor. Create filter stage(s), based on given topology.
	 */
   	TwoPoleLoopLowpass(int stage, Pole pole, double gain, double cutoff) {
		super(Topology.LowpassTwoPoleInTheLoop, stage, pole);
		this.gain = gain;
		// The cutoff is stored scaled by coefC, and computeValues divides it back out.
		this.bandwidthFactor = cutoff * super.coefC;
		computeValues(null, null, null);
	} // end constructor


    @Override
	public final boolean isInverting() {
		// Always inverting; sampling uses the negated gain to match.
		return true;
	}


	/**
	 * Computes the component values for this stage. With preferred
	 * series given, picks the best-fitting nominal values.
	 * @see FilterStage#computeValues
	 */
    @Override
	public final void computeValues(double[] preferCaps,
			double[] preferResistors, double[] preferPreamp) {
		// bandwidthFactor holds cutoff·coefC (see constructor). Dividing by coefC recovers the
		// cutoff, and 2π turns it into angular frequency.
		final double cutoff = bandwidthFactor / super.coefC;
		final double angularFreq = 2.0 * Math.PI * cutoff;
		if (preferResistors != null && preferCaps != null) {
			//
			// Candidate R1/R2 pairs, two list entries per pair
			//
			final ArrayList extremes = findBestGainPairs(1000.0, preferResistors);
			double bestResult = Double.MAX_VALUE;
			double bestReal_1 = 0.0;
			double bestReal_2 = 0.0;
			double bestReal_3 = 0.0;
			double bestReal_C1 = 0.0;
			double bestReal_C2 = 0.0;
			double bestNom_1 = 0.0;
			double bestNom_2 = 0.0;
			double bestNom_3 = 0.0;
			double bestNom_C1 = 0.0;
			double bestNom_C2 = 0.0;
			int i = 0;
			final int n = extremes.size();
			// Each pass consumes two list entries. Entry i holds the real R2 and R1 (first and
			// second), and entry i+1 holds their nominal values. A list of odd size fails on the
			// second read.
			while (i < n) {
				resistor1 = ((Triplet) extremes.get(i)).second;
				resistor2 = ((Triplet) extremes.get(i++)).first;
				nominalResistor1 = ((Triplet) extremes.get(i)).second;
				nominalResistor2 = ((Triplet) extremes.get(i++)).first;
				//
				// Choice of R3 made by searchBestFit, which also sets
				// the C1, C2 and R3 members.
				//
				final double result = searchBestFit(
					angularFreq, preferResistors, preferCaps);
				// The strict comparison keeps the earlier pair on a tie.
				if ( result < bestResult) {
					bestResult = result;
					bestReal_1 = resistor1;
					bestNom_1 = nominalResistor1;
					bestReal_2 = resistor2;
					bestNom_2 = nominalResistor2;
					bestReal_3 = resistor3;
					bestNom_3 = nominalResistor3;
					bestReal_C1 = capacitor1;
					bestReal_C2 = capacitor2;
					bestNom_C1 = nominalCapacitor1;
					bestNom_C2 = nominalCapacitor2;
				} // end if
			} // end while
			//
			// Save
			//
			capacitor1 = bestReal_C1;
			// searchBestFit left C1, C2 and R3 at the last candidate's values, and the loop left
			// R1 and R2 at the last pair, so the best set is restored here. With an empty list,
			// every value ends as 0.0.
			capacitor2 = bestReal_C2;
			nominalCapacitor1 = bestNom_C1;
			nominalCapacitor2 = bestNom_C2;
			resistor1 = bestReal_1;
			nominalResistor1 = bestNom_1;
			resistor2 = bestReal_2;
			nominalResistor2 = bestNom_2;
			resistor3 = bestReal_3;
			nominalResistor3 = bestNom_3;
		} else {
			//
			// Ideal values
			//
			capacitor1 = toleranceStep(cutoff);
			//
			// R3 takes one tenth of the total R2 + R3
			//
			resistor3 = coefA / (angularFreq * capacitor1) / 10.0;
			// R3 is one tenth of the total and R2 the other nine tenths. A total coefA/(ωC1) of 10
			// kΩ gives R3 = 1 kΩ and R2 = 9 kΩ, and with gain 2, R1 = 4.5 kΩ.
			resistor2 = coefA / (angularFreq * capacitor1) - resistor3;
			resistor1 = resistor2 / gain;
			capacitor2 = coefB
				/ (angularFreq * angularFreq * resistor2 * resistor3 * capacitor1);
			//
			// Nominal values
			//
			nominalCapacitor1 = ESeries.roundNearest(capacitor1, preferCaps);
			nominalCapacitor2 = ESeries.roundNearest(capacitor2, preferCaps);
			nominalResistor1 = ESeries.roundNearest(resistor1, preferResistors);
			nominalResistor2 = ESeries.roundNearest(resistor2, preferResistors);
			nominalResistor3 = ESeries.roundNearest(resistor3, preferResistors);
		} // end if
	} // end computeValues


    @Override
	public final Component2[] getComponents() {
		// Only R1 and R2 are listed, the same two that computeComponentResponse accepts.
		return new Component2[]{
			new Component2(this, 2, "R1",
					resistor1,
					nominalResistor1),
			new Component2(this, 2, "R2",
					resistor2,
					nominalResistor2)
		};
	} // end getComponents


	/**
	 * Search for best fit of R3 to R2, also setting C1 and C2. Note
	 * search range of R3 [0.005 * R2; 0.1 * R2].
	 * @return
	 *   Smallest combined error of corner frequency and Q.
	 */
	private final double searchBestFit(double angularFreq,
			double[] sortResistors, double[] sortCaps) {
		// Target -3 dB frequency that every candidate is measured against.
		final double targetCorner =
			bandwidthFactor * rootFactor(q);
		double bestResult = Double.MAX_VALUE;
		double bestReal_C1 = 0.0;
		double bestReal_C2 = 0.0;
		double bestNom_C1 = 0.0;
		double bestNom_C2 = 0.0;
		double bestValueR3    = nominalResistor2 / 10.0;
		double r3 = nominalResistor2 / 10.0;
		double r3decade = ESeries.decadeFactor(r3, sortResistors);
		int idx = ESeries.binarySearch(sortResistors, r3 / r3decade);
		// A negative result is read as an encoded insertion point. A point past the last series
		// entry means the first value of the next decade up.
		if (idx < 0) {
			idx = -idx - 1;
			if (idx >= sortResistors.length) {
				idx = idx - sortResistors.length;
				r3decade *= 10.0;
			} // end if
		} // end if
		// The walk runs down from R2/10 and stops below 0.05 of that start, i.e. R2/200. For R2 =
		// 10 kΩ it tries series values from about 1 kΩ down to 50 Ω.
		final double limitR3 = r3 * 0.05;
		do {
			r3 = sortResistors[idx] * r3decade;
			if (r3 < limitR3) {
				break;
			} // end if
			// The index moves to the next lower value before the current r3 is scored. Below the
			// first entry it wraps to the top of the previous decade.
			idx--;
			if (idx < 0) {
				idx = sortResistors.length - 1;
				r3decade /= 10.0;
			} // end if
			final double realC1 = coefA
				/ (angularFreq * (r3 + nominalResistor2));
			final double realC2 = coefB
				/ (angularFreq * angularFreq * nominalResistor2 * r3 * realC1);
			final double nomC1 = ESeries.roundNearest(realC1, sortCaps);
			final double nomC2 = ESeries.roundNearest(realC2, sortCaps);
			// Q and cutoff are computed from the rounded capacitors, so the rounding error is part
			// of the score.
			final double newQ = Math.sqrt(nominalResistor2 * r3 * nomC2 * nomC1)
				/ (nomC1 * (nominalResistor2 + r3));
			final double newCutoff = 1.0 / (2.0 * Math.PI
				* Math.sqrt(nominalResistor2 * r3 * nomC1 * nomC2));
			// Sum of the relative error of the -3 dB frequency against targetCorner and of Q
			// against the target q. Zero means an exact match.
			final double newError = Math.abs(newCutoff
					* rootFactor(newQ) / targetCorner - 1.0)
						+ Math.abs(newQ / q - 1.0);
			if (newError < bestResult) {
				bestResult = newError;
				bestReal_C1 = realC1;
				bestReal_C2 = realC2;
				bestNom_C1 = nomC1;
				bestNom_C2 = nomC2;
				bestValueR3 = r3;
			} // end if
		} while (true); // end searching R3
		capacitor1 = bestReal_C1;
		capacitor2 = bestReal_C2;
		nominalCapacitor1 = bestNom_C1;
		nominalCapacitor2 = bestNom_C2;
		resistor3 = bestValueR3;
		// R3 is taken straight from the series, so its real and nominal values are the same.
		nominalResistor3 = bestValueR3;
		return bestResult;
	} // end searchBestFit


	/**
	 * <i>Component2-driven</i> determination of nominal values of
	 * other components, matching given nominal resistance.
	 * @throws FilterException if value invalid
	 */
    @Override
	public final void computeComponentResponse(
			Component2[] comp, double[] preferCaps,
			double[] preferResistors, double[] preferPreamp)
					throws FilterException {
		// Only R1 and R2 are accepted. Any other designator aborts with its name, possibly after
		// R1 or R2 has already been set.
		for (final Component2 co2 : comp) {
			switch(co2.name) {
				case "R1":
					resistor1 = co2.sensitivity;
					break;
				case "R2":
					resistor2 = co2.sensitivity;
					break;
				default:
					throw new FilterException(co2.name);
			} // end switch
		} // end for
		//
		// Computing by given value
		//
		nominalResistor1 = resistor1;
		// The given values become their own nominal values unchanged.
		nominalResistor2 = resistor2;
		final double angularFreq = 2.0 * Math.PI * bandwidthFactor / super.coefC;
		// With series given, R3, C1 and C2 are fitted by searchBestFit around the given R2; its
		// error score is not used.
		if (preferResistors != null && preferCaps != null) {
			//
			// Adjust R3, C1 and C2 for best fit.
			//
			this.searchBestFit(
				angularFreq, preferResistors, preferCaps);
		} else {
			//
			// Ideal values
			//
			// R3 is pre-decided from R2
			//
			resistor3 = resistor2 / 10.0;    // R3 from R2
			capacitor1 = coefA / angularFreq / (resistor3 + resistor2);
			capacitor2 = coefB
				/ (angularFreq * angularFreq * resistor2 * resistor3 * capacitor1);
			nominalCapacitor1 = ESeries.roundNearest(capacitor1, preferCaps);
			nominalCapacitor2 = ESeries.roundNearest(capacitor2, preferCaps);
			nominalResistor3 = ESeries.roundNearest(resistor3, preferResistors);
		} // end if
 	} // end computeComponentResponse


	/**
	 * Returns the given value scaled by the nominal gain.
	 */
	@Override
	public final double gainPartner(double freq) {
		return gain * freq;
	} // end gainPartner


	/**
	 * Relative deviation of the ratio {@code gain / freq} from the
	 * nominal gain.
	 */
    @Override
	public final double gainError(double gain, double freq) {
		// A zero freq or zero nominal gain gives an infinite or NaN result. For example, nominal
		// gain 2 with gain 8 at freq 2 gives (4 − 2)/2 = 1.
		return (gain / freq - this.gain) / this.gain;
	} // end gainError


	/**
	 * Computation after manual editing of one component. The other
	 * components are recomputed, both real-world and nominal values.
	 * @param comp component designator {@code C1, C2, R1, R2, R3}
	 * @param value component value
	 * @throws FilterException if value invalid
	 */
	@Override
	public final void computeParamResponse(
		String comp,
		double value,
		double[] preferCaps,
		double[] preferResistors,
		double[] preferPreamp
	) throws FilterException {
		final double angularFreq = 2.0 * Math.PI * bandwidthFactor / super.coefC;
		switch (comp) {
			case "C1":
				//
				// Check response for given C1
				//
				if (coefA / (angularFreq * value) <= nominalResistor2) {
					// The total R2 + R3 = coefA/(ωC1) must exceed R2, or R3 would be zero or
					// negative. So a C1 that is too large is rejected.
					throw new FilterException(Messages.get(
						"ExValTooBig"));
				} // end if
				capacitor1 = value;
				// R3 takes the part of that total that R2 does not.
				resistor3 = coefA / (angularFreq * capacitor1)
					- nominalResistor2;
				capacitor2 = coefB
					/ (angularFreq * angularFreq * nominalResistor2 * resistor3 * capacitor1);
				break;
			case "C2":
				//
				// Check C2 for consistency
				//
				if (angularFreq * coefA * nominalResistor2 * value / coefB - 1.0 < 0) {
					throw new FilterException(Messages.get(
						"ExValTooSmall"));
				} // end if
				capacitor2 = value;
				// Solves C1 = coefA/(ω(R2+R3)) and C2 = coefB/(ω²·R2·R3·C1) for R3 with R2 fixed.
				// A negative denominator would give a negative R3, hence the check above.
				resistor3 = nominalResistor2 /
					(angularFreq * coefA * nominalResistor2 * capacitor2 / coefB - 1.0);
				capacitor1 = coefA / angularFreq / (resistor3 + nominalResistor2);
				break;
			case "R1":
				resistor1 = value;
				// R2 follows R1 through the gain, and R3 is again R2/10, as in the ideal design.
				resistor2 = value * gain;
				resistor3 = resistor2 / 10.0;
				capacitor1 = coefA / angularFreq / (resistor3 + resistor2);
				capacitor2 = coefB
					/ (angularFreq * angularFreq * resistor2 * resistor3 * capacitor1);
				if (preferResistors != null && preferCaps != null) {
					this.nominalResistor1 = resistor1;
					this.nominalResistor2 = ESeries.roundNearest(resistor2, preferResistors);
					//
					// Adjust other components for best fit
					//
					this.searchBestFit(angularFreq, preferResistors, preferCaps);
					// Returning here skips the rounding below, so the nominal values chosen by
					// searchBestFit are kept.
					return;
				} // end if
				break;
			case "R2":
				resistor2 = value;
				resistor1 = value / gain;
				resistor3 = value / 10.0;
				capacitor1 = coefA / angularFreq / (resistor3 + resistor2);
				capacitor2 = coefB
					/ (angularFreq * angularFreq * resistor2 * resistor3 * capacitor1);
				if (preferResistors != null && preferCaps != null) {
					this.nominalResistor1 = ESeries.roundNearest(resistor1, preferResistors);
					this.nominalResistor2 = resistor2;
					//
					// Adjust other components for best fit
					//
					this.searchBestFit(angularFreq, preferResistors, preferCaps);
					return;
				} // end if
				break;
			case "R3":
				resistor3 = value;
				capacitor1 = coefA / (angularFreq * (resistor3 + nominalResistor2));
				capacitor2 = coefB/
					(angularFreq * angularFreq * nominalResistor2 * resistor3 * capacitor1);
				break;
			default:
				// An unknown designator throws nothing; the whole stage falls back to ideal
				// values.
				this.computeValues(null, null, null);
				return;
		} // end switch
		// The edited component keeps its exact value as nominal value, and every other one is
		// rounded to its series.
		nominalCapacitor1 = "C1".equals(comp) ? capacitor1 :
			ESeries.roundNearest(capacitor1, preferCaps);
		this.nominalCapacitor2 = "C2".equals(comp) ? capacitor2 :
			ESeries.roundNearest(capacitor2, preferCaps);
		nominalResistor1 = "R1".equals(comp) ? resistor1 :
			ESeries.roundNearest(resistor1, preferResistors);
		nominalResistor2 = "R2".equals(comp) ? resistor2 :
			ESeries.roundNearest(resistor2, preferResistors);
		nominalResistor3 = "R3".equals(comp) ? resistor3 :
			ESeries.roundNearest(resistor3, preferResistors);
	} // end computeParamResponse


	/**
	 * List the components and the computed parameters (gain,
	 * frequency, Q and -3 dB frequency) of this stage.
	 * @return
	 *   List of {@link Component2 components}
	 */
	@Override
	public final ArrayList getParameters() {
		final ArrayList<Component2> list = new ArrayList<>();
		list.add(new Component2(this, 1, "C1",
			capacitor1,
			nominalCapacitor1));
		list.add(new Component2(this, 1, "C2",
			capacitor2,
			nominalCapacitor2));
		list.add(new Component2(this, 2, "R1",
				resistor1,
				nominalResistor1));
		list.add(new Component2(this, 2, "R2",
				resistor2,
				nominalResistor2));
		list.add(new Component2(this, 2, "R3",
				resistor3,
				nominalResistor3));
		//
		// OP amplifier
		//
		final double gbw = gbwProduct(gain, bandwidthFactor, q);
		// The op amp's required gain-bandwidth serves as both its real and its nominal value.
		list.add(new Component2(this, 4, "U1", gbw, gbw));
		list.add(new Component2(this, "Gain",
			describeSchematicGain()));
		list.add(new Component2(this, "Freq",
			describeCutoff()));
		list.add(new Component2(this, "Q",
			describeQ()));
		list.add(new Component2(this, "Freq3",
			describeFreq3dB()));
		return list;
	} // end getParameters


	/**
	 * Find component by designator.
	 * @param designator schematic designator
	 * @return
	 *   component (null if not found)
	 */
	@Override
	public final Component2 findComponent(String designator) {
		switch(designator) {
			case "C1":
				return new Component2(this,
					1,
					designator,
					capacitor1,
					nominalCapacitor1);
			case "C2":
				return new Component2(this,
					1,
					designator,
					capacitor2,
					nominalCapacitor2);
			case "R1":
				return new Component2(this,
					2,
					designator,
					resistor1,
					nominalResistor1);
			case "R2":
				return new Component2(this,
					2,
					designator,
					resistor2,
					nominalResistor2);
			case "R3":
				return new Component2(this,
					2,
					designator,
					resistor3,
					nominalResistor3);
			case "U1":
				final double gbw = gbwProduct(gain, bandwidthFactor, q);
				return new Component2(this,
					4, designator, gbw, gbw);
			default:
				return null;
		} // end switch
	} // end findComponent


	/**
	 * Get nominal amplifier <i>positive</i> gain by elements.
	 */
	@Override
	public final double getGain() {
		// This is a ratio of magnitudes; the sampling methods apply the inverting sign.
		return nominalResistor2 / nominalResistor1;
	} // end getGain


	/**
	 * Get nominal quality factor Q by elements.
	 */
	@Override
	public final double getQ() {
		return Math.sqrt(nominalResistor2 * nominalResistor3
				* nominalCapacitor2 * nominalCapacitor1)
					/ (nominalCapacitor1 * (nominalResistor2 + nominalResistor3));
	} // end getQ


	/**
	 * Sample frequency response over a frequency range, using the
	 * inverted nominal gain.
	 * @return
	 *   List of samples
	 */
	@Override
	public final ArrayList sampleResponse(double fStart, double fEnd, int count) {
		final double gain = -getGain();
		// Denominator terms 1 + b0·s + b1·s²; getQ is sqrt(b1)/b0, and getReferenceFreq is
		// 1/(2π·sqrt(b1)).
		final double b0 = nominalCapacitor1 * (nominalResistor2 + nominalResistor3);
		final double b1 =
			nominalResistor2 * nominalResistor3 * nominalCapacitor1 * nominalCapacitor2;
		final ArrayList list = sweepLogRlc(fStart, fEnd, count, gain, b1, b0);
		// Only the first stage writes R1 into the inputImpedance field of each sample.
		if (stage == 1) {
			final double r = nominalResistor1;
			for (final Object obj : list) {
				((ResponsePoint)obj).inputImpedance = r;
			}
		} // end if
		return list;
	} // end sampleResponse


	/**
	 * Sample frequency response for one frequency.
	 * @param freq frequency to sample
	 * @return sample array list
	 */
	@Override
	public final ArrayList stepResponse(double freq) {
		final double b0 = nominalCapacitor1 * (nominalResistor2 + nominalResistor3);
		final double b1 =
			nominalResistor2 * nominalResistor3 * nominalCapacitor1 * nominalCapacitor2;
		// Transfer function
		return sweepSecondOrder(freq, -getGain(), b1, b0);
	} // end stepResponse


	/** List of text items to put into the info table. */
	@Override
	public final ArrayList getInfoItems() {
		final ArrayList list = super.getInfoItems();
		list.add(new LabeledValue(
			Messages.get("FltCutoffFreq"),
			ValueFormat.formatFrequency(bandwidthFactor)));
		return list;
	} // end getInfoItems


	/**
	 * Schematic elements of this stage.
	 * @see SchematicElement
	 * @return list of {@link SchematicElement} objects
	 */
	@Override
	public final ArrayList buildSchematic() {
		return SchematicElement.buildLowpassTwoPoleInTheLoop();
	} // end buildSchematic


	/**
	 * Read reference frequency as obtained from element values
	 */
	@Override
	final double getReferenceFreq() {
		return 1.0 / (2.0 * Math.PI * Math.sqrt(nominalResistor2 * nominalResistor3
			* nominalCapacitor1 * nominalCapacitor2));
	} // end getReferenceFreq


	/**
	 * Set both nominal and real-world value of one component from
	 * external source, e.g. preset configuration.
	 */
	@Override
	public final void setParam(String comp, double value) {
		// Zero or negative values and unknown designators are silently ignored.
		if (value > 0.0) {
			switch(comp) {
				case "R1":
					resistor1 = value;
					this.nominalResistor1 = value;
					break;
				case "R2":
					resistor2 = value;
					this.nominalResistor2 = value;
					break;
				case "R3":
					resistor3 = value;
					this.nominalResistor3 = value;
					break;
				case "C1":
					capacitor1 = value;
					nominalCapacitor1 = value;
					break;
				case "C2":
					capacitor2 = value;
					nominalCapacitor2 = value;
					break;
				default:
					// ignore
			} // end switch
		} // end if
	} // end setParam


	/** {@inheritDoc} */
    @Override
	public final ArrayList getSummaryInfo() {
		final ArrayList items = super.getSummaryInfo();
		final double cutoffFreq = getReferenceFreq();
		items.add(new LabeledValue(Messages.get("FltCutoffFreq"),
			ValueFormat.formatFrequency(cutoffFreq)));
		final double qFactor = getQ();
		if (qFactor > 0) {
			items.add(new LabeledValue(Messages.get("FltFreq3dB"),
				ValueFormat.formatFrequency(cutoffFreq * rootFactor(qFactor))));
			// Overshoot is listed only for Q above 0.5, and beta, gain times beta and the peak
			// frequency only for Q above INV_SQRT2.
			if (qFactor > 0.5) {
				if (qFactor > INV_SQRT2) {
                    final double beta = scaleForQ(qFactor);
					items.add(new LabeledValue(Messages.get("FltBeta"),
						Messages.format("FltBetaParam2",
							ValueFormat.formatGeneral(beta),
							ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)))));
					final double gainBeta = getGain() * beta;
					items.add(new LabeledValue(Messages.get("FltGainBeta"),
						Messages.format("FltGainParam2",
							ValueFormat.formatGeneral(gainBeta),
							ValueFormat.formatGeneral(ValueFormat.toDecibels(gainBeta)))));
					items.add(new LabeledValue(Messages.get("FltPeakFreq"),
						ValueFormat.formatFrequency(cutoffFreq * peakFrequencyRatio(qFactor))));
				} // end if
				items.add(new LabeledValue(Messages.get("FltOvershoot"),
					ValueFormat.formatPercent(overshootPercent(qFactor))));
			} // end if
		} // end if
		return items;
	} // end getSummaryInfo


} // end TwoPoleLoopLowpass
