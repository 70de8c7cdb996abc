/*
 * Designs, reports and simulates a two-pole highpass stage with three capacitors and two
 * resistors. Each part has a nominal value and a value ending in s, which holds the series-rounded
 * or user-set value. The constructor stores gain and bandwidthFactor, then calls computeValues
 * with null arrays to get closed-form values. When series arrays are given, computeValues tries
 * C1/C2 pairs and calls searchComponents for each pair, which writes C3 and the resistors straight
 * into the fields. The other methods recompute the remaining parts from one fixed value, and the
 * gain, Q and response methods read only the s fields.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/** Highpass, two pole, multiple feedback, fully differential filter stage. */
final class HighpassTwoPoleMfbFilter extends FilterStage {
	private static final long serialVersionUID = 1344231387942845753L;
	/**
	 * Nominal values start at -1.0 and keep it until a computation or setParam assigns them.
	 */
	private double c1 = -1.0;
	private double c2 = -1.0;
	private double c3 = -1.0;
	private double r1 = -1.0;
	private double r2 = -1.0;
	/**
	 * Series values are the only ones read by getGain, getQ, getReferenceFreq and the response
	 * sweeps.
	 */
	private double c1s = -1.0;
	private double c2s = -1.0;
	private double c3s = -1.0;
	private double r1s = -1.0;
	private double r2s = -1.0;

	/**
	 * Creates the stage and computes its default component values.
	 * @param stage Current stage
	 * @param pole Pole
	 * @param gain Gain
	 * @param freq Frequency, divided by the stage coefficient
	 */
	HighpassTwoPoleMfbFilter(int stage, Pole pole, double gain, double freq) {
		super(Topology.HighpassTwoPoleMultipleFeedbackFullyDiff, stage, pole);

		this.gain = gain;
		// Every later method rebuilds w0 as 2π·bandwidthFactor·coefC, which gives 2π·freq back;
		// for example, freq 1000 and coefC 2 give bandwidthFactor 500.
		bandwidthFactor = freq / coefC;

		// Compute standard response
		computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting() { return true; }

	@Override
	public final double gainPartner(double freq) {
		return freq * gain;
	}

	/** Relative deviation of the given ratio from the gain. */
	@Override
	public final double gainError(double freq, double ampl) {
		// For example, freq 11, ampl 1 and gain 10 give d = 1 and a result of 0.1; a gain of zero
		// makes the division infinite or NaN.
		double d = freq / ampl - gain;
		return d / gain;
	}

	/**
	 * Calculates component values from section parameters.
	 * @param part capacitor series
	 * @param r resistor series
	 * @param c not used by this stage
	 */
	@Override
	public final void computeValues(double[] part, double[] r, double[] c) {
		// The search runs only when both series arrays are present; c is ignored in both branches.
		if ((r != null) && (part != null)) {
			double w0 = 2 * Math.PI * bandwidthFactor * coefC;
			// Entries are read two at a time below, so the list needs an even length: a nominal
			// C1/C2 pair followed by its standard pair.
			ArrayList toleranceList = findBestGainPairs(0.1 * toleranceStep(bandwidthFactor), part);
			double delta, best = Double.MAX_VALUE;
			double bestc1 = 0, bestc2 = 0, bestc3 = 0;
			double bestc1s = 0, bestc2s = 0, bestc3s = 0;
			double bestr1 = 0, bestr2 = 0, bestr1s = 0, bestr2s = 0;

			// Each pair of entries holds the nominal and the standard values of C1 and C2
			int i = 0;
			int size = toleranceList.size();
			while (i < size) {
				c2 = ((Triplet) toleranceList.get(i)).second;
				c1 = ((Triplet) toleranceList.get(i++)).first;
				c2s = ((Triplet) toleranceList.get(i)).second;
				c1s = ((Triplet) toleranceList.get(i++)).first;

				// c2err2 is the reactance of the nominal C2 at w0; r3 and r4 are normalized
				// impedances derived from it and from the gain.
				double c2err2 = 1.0 / (w0 * c2);
				double r3 = coefA / (w0 * 2.0 * c2err2);
				double r4 = (coefA / (w0 * r3) - c2err2) / (1.0 + gain);

				// Searching component values
				double r5 = coefB / (2.0 * (w0 * w0) * r3 * c2err2 * r4);
				// searchComponents reads c1s and c2s, which were just set, and overwrites r1, r2,
				// r1s, r2s, c3 and c3s; that is why those fields are copied into the best
				// variables whenever the error improves.
				delta = searchComponents(r5, r3, r4, r, part);
				// A strict comparison keeps the first pair that reaches the lowest error. An empty
				// list leaves every best variable at 0.
				if (delta < best) {
					best = delta;
					bestc1 = c1;
					bestc2 = c2;
					bestc3 = c3;
					bestc1s = c1s;
					bestc2s = c2s;
					bestc3s = c3s;
					bestr1 = r1;
					bestr1s = r1s;
					bestr2 = r2;
					bestr2s = r2s;
				}
			}

			// Set final values
			c1 = bestc1;
			c2 = bestc2;
			c3 = bestc3;
			c1s = bestc1s;
			c2s = bestc2s;
			c3s = bestc3s;
			r1 = bestr1;
			r1s = bestr1s;
			r2 = bestr2;
			r2s = bestr2s;
		} else {
			double freq = bandwidthFactor * coefC;
			double tol = toleranceStep(freq);
			double w0 = freq * (2 * Math.PI);
			// c2c3 acts as a discriminant. When it is negative, its absolute value is added under
			// the root, so sqrtdiff stays real.
			double c2err = tol * 4.0 * coefB * (1.0 + gain) / (coefA * coefA);
			double c2c3 = coefA * c2err * coefA * c2err - 4.0 * coefB * c2err * tol * (1.0 + gain);
			double sqrtdiff;
			if (c2c3 >= 0)
				sqrtdiff = Math.abs(coefA * c2err - Math.sqrt(c2c3));
			else
				sqrtdiff = Math.sqrt(coefA * coefA * c2err * c2err + Math.abs(c2c3));
			double c1div2 = sqrtdiff / (w0 * 2.0 * c2err * tol);
			double c1ratio = c1div2 / gain;
	
			double r4 = coefB / (w0 * w0 * c2err * tol * c1div2);
	
			// Set final values
			double p2 = 1 / w0;
			c1 = p2 / c1ratio;
			c2 = p2 / c1div2;
			c3 = p2 / r4;
			// R1 is doubled because the response formulas use half of it, for example 0.5*r1s in
			// getReferenceFreq.
			r1 = 2 * (p2 / c2err);
			r2 = p2 / tol;
	
			// Scaling of normal values
			c1s = ESeries.roundNearest(c1, part);
			c2s = ESeries.roundNearest(c2, part);
			c3s = ESeries.roundNearest(c3, part);
			r1s = ESeries.roundNearest(r1, r); 
			r2s = ESeries.roundNearest(r2, r); 
		}
	}

	/** Internal trial and error search to determine component values. */
	private final double searchComponents(double r5, double r3, double r4, double[] r, double[] c) {
		// Designing second order network.
		double w0 = 2 * Math.PI * bandwidthFactor * coefC;
		// These impedance sums set how R1 and R2 are rescaled for each C3 candidate; f0fn is the
		// target that f0/rootFactor(qa) is compared against.
		double r6r5 = r4 * (1.0 + c1s / c2s);
		double r5r3 = 1.0 / (w0 * c2s);
		double r6r3 = r6r5 + r5r3;
		double f0fn = bandwidthFactor / rootFactor(q);

		double best = Double.MAX_VALUE;
		double bestr1 = 0, bestr2 = 0, bestr1s = 0, bestr2s = 0, bestc3 = 0;
		// c3ref is the capacitance whose reactance at w0 equals r4; the search starts at
		// 0.8·c3ref.
		double c3ref = 1.0 / (w0 * r4);
		double decade = ESeries.decadeFactor(c3ref * 0.8, c);
		int index = ESeries.binarySearch(c, c3ref * 0.8 / decade);
		// A negative result is treated as an encoded insertion point, and the search steps to the
		// entry just below it. For example, -1 becomes -1 here, then the last entry with the
		// decade divided by ten.
		if (index < 0) {
			// exact value not found
			index = -index - 2;
			if (index < 0) {
				// value is smaller than base of decade
				index += c.length;
				decade *= 0.1;
			}
		}
		// Because the start is at most 0.8·c3ref, at least one trial runs for a positive finite
		// c3ref; otherwise all results stay 0 and Double.MAX_VALUE is returned.
		double limit = c3ref * 20.0;
		double c3try;
		// Try series values of C3 up to 20 times the reference value
		while ((c3try = c[index] * decade) < limit) {
			index++;
			if (index >= c.length) {
				// new decade reached
				decade *= 10.0;
				index = 0;
			}
			// ratio equals 1 when C3 equals c3ref, and scale is then 1, so R1 and R2 keep their
			// unscaled values.
			double ratio = c3ref / c3try;
			double scale = (ratio * r6r5 + r5r3) / r6r3;
			double r2try = 1.0 / (w0 * r3 / scale);
			double r1try = 1.0 / (w0 * r5 * scale / ratio);
			double r2round = ESeries.roundNearest(r2try, r);
			double r1round = ESeries.roundNearest(r1try, r);
			// f0 and Q come from the rounded resistors and the series capacitors, so the error
			// measures what the standard parts would actually give.
			double f0 = 1.0 / (2 * Math.PI * Math.sqrt(r1round * 0.5 * r2round * c2s * c3try));
			double qa = Math.sqrt(r2round * 2.0 / r1round)
					/ (c1s / Math.sqrt(c2s * c3try) + Math.sqrt(c3try / c2s) + Math.sqrt(c2s / c3try));

			// Error calculation for f0 and q
			double delta = Math.abs(f0 / (f0fn * rootFactor(qa)) - 1.0) + Math.abs(qa / q - 1.0);
			// Ties keep the later trial, so among equal errors the larger C3 wins, unlike the
			// strict comparison in computeValues.
			if (delta <= best) {
				best = delta;
				bestr1 = r1try;
				bestr2 = r2try;
				bestr1s = r1round;
				bestr2s = r2round;
				bestc3 = c3try;
			}
		}

		// Set final values
		r1 = bestr1;
		r2 = bestr2;
		r1s = bestr1s;
		r2s = bestr2s;
		c3 = bestc3;
		// c3try is already a series value, so the nominal and series C3 are the same.
		c3s = bestc3;
		return best;
	}

	/**
	 * Calculates component values for the filter from the given free parameter.
	 */
	@Override
	public final void computeComponentResponse(Component2[] cs, double[] part, double[] r, double[] c)
			throws FilterException {
		// Only C1 and C2 are accepted as free parameters, matching getComponents; any other name
		// throws with that name. comp.sensitivity is taken as the value.
		for (int i = 0, e = cs.length; i < e; i++) {
			final Component2 comp = cs[i];
			switch (comp.name) {
			case "C1":
				c1 = comp.sensitivity;
				break;
			case "C2":
				c2 = comp.sensitivity;
				break;
			default:
				throw new FilterException(comp.name);
			}
		}

		// The given capacitors are used unrounded, because searchComponents reads c1s and c2s.
		c1s = c1;
		c2s = c2;

		double w0 = 2 * Math.PI * bandwidthFactor * coefC;
		double r3 = 1 / (w0 * c2);
		double r4 = coefA / (w0 * 2.0 * r3);
		double r5 = ((coefA / (w0 * r4)) - r3) / (1.0 + gain);
		double r6 = coefB / (2.0 * (w0 * w0) * r4 * r3 * r5);

		if ((r != null) && (part != null)) {
			// This is the same chain as the loop in computeValues, with the names shifted by one;
			// the returned error is ignored.
			searchComponents(r6, r4, r5, r, part);
		} else {
			// Set final values
			double p2 = 1 / w0;
			c3 = p2 / r5;
			r1 = p2 / r6;
			r2 = p2 / r4;

			// Scaling of normal values
			c3s = ESeries.roundNearest(c3, part);
			r1s = ESeries.roundNearest(r1, r); 
			r2s = ESeries.roundNearest(r2, r); 
		}
	}

	/**
	 * Recalculates the component values from the given value of one component.
	 * An unknown parameter name recomputes the standard response.
	 *
	 * @throws FilterException if the value gives no valid result.
	 */
	@Override
	public final void computeParamResponse(String param, double value, double[] part, double[] r, double[] c)
			throws FilterException {
		double w0 = 2 * Math.PI * bandwidthFactor * coefC;

		switch (param) {
		case "C1": {
			// C2 is set to value/gain, so C1/C2 equals the gain that getGain reports; for example,
			// gain 10 and C1 = 100 nF give C2 = 10 nF.
			double r3 = 1.0 / (w0 * value) * gain;
			double r4 = coefA / (w0 * 2.0 * r3);
			double r5 = (coefA / (w0 * r4) - r3) / (1.0 + gain);
			double r6 = coefB / (2.0 * (w0 * w0) * r4 * r3 * r5);
			double p2 = 1 / w0;
		
			// Set final values
			c1 = value;
			c2 = p2 / r3;
			c3 = p2 / r5;
			r1 = p2 / r6;
			r2 = p2 / r4;
				
			// With series arrays, the search chooses C3 and the resistors and then returns,
			// skipping the common rounding at the end.
			if ((r != null) && (part != null)) {
				c1s = c1;
				c2s = ESeries.roundNearest(c2, part);
				searchComponents(r6, r4, r5, r, part);
				return;
			}
			} break;
		case "C2": {
			double r3 = 1.0 / (w0 * value);
			// C1 becomes value·gain, the mirror image of the C1 case.
			double zc1 = r3 / gain;
			double r4 = coefA / (w0 * 2.0 * r3);
			double r5 = (coefA / (w0 * r4) - r3) / (1.0 + gain);
			double r6 = coefB / (2.0 * (w0 * w0) * r4 * r3 * r5);
			double p2 = 1 / w0;
		
			// Set final values
			c1 = p2 / zc1;
			c2 = value;
			c3 = p2 / r5;
			r1 = p2 / r6;
			r2 = p2 / r4;
				
			if ((r != null) && (part != null)) {
				c1s = ESeries.roundNearest(c1, part);
				c2s = c2;
				searchComponents(r6, r4, r5, r, part);
				return;
			}
			} break;
		case "C3": {
			// The C3, R1 and R2 cases start from the current series C1 and C2, so r3/zc1 is the
			// actual ratio c1s/c2s rather than the gain field.
			double zc1 = 1.0 / (w0 * c1s);
			double r3 = 1.0 / (w0 * c2s);
			double r4 = coefA / (w0 * 2.0 * r3);
			double r5 = (coefA / (w0 * r4) - r3) / (1.0 + r3 / zc1);
			double r6 = coefB / (w0 * w0 * r4 * r3 * r5);
			double c3ratio = 1.0 / (w0 * value * r5);
			double scale = (c3ratio * r5 * (1.0 + r3 / zc1) + r3) / (r5 + r3 + r5 * r3 / zc1);
			double r2Norm = r4 / scale;
			double r1Norm = r6 * scale / c3ratio;
			double p2 = 1 / w0;
		
			// Set final values
			c3 = value;
			r1 = p2 * 2.0 / r1Norm;
			r2 = p2 / r2Norm;
			} break;
		case "R1": {
			double zc1 = 1.0 / (w0 * c1s);
			double r3 = 1.0 / (w0 * c2s);
			double r4 = coefA / (w0 * 2.0 * r3);
			double r5 = (coefA / (w0 * r4) - r3) / (1.0 + r3 / zc1);
			// A denominator at or below zero would give a non-positive C3 or R2, so the value is
			// rejected as too large.
			double ratio = 2.0 / (w0 * value) / (coefB / (w0 * w0 * r4 * r3 * r5));
			double denom = ratio + r5 * (ratio - 1.0) * (1.0 / r3 + 1.0 / zc1);
			if (denom <= 0.0) {
				throw new FilterException(Messages.get("ExValTooBig"));
			}
			double r2Norm = r4 * denom / ratio;
			double c3Norm = r5 / denom;
			double p2 = 1 / w0;

			// Set final values
			c3 = p2 / c3Norm;
			r1 = value;
			r2 = p2 / r2Norm;
			} break;
		case "R2": {
			double zc1 = 1.0 / (w0 * c1s);
			double r3 = 1.0 / (w0 * c2s);
			double r4 = coefA / (w0 * 2.0 * r3);
			double r5 = (coefA / (w0 * r4) - r3) / (1.0 + r3 / zc1);
			double r6 = coefB / (w0 * w0 * r4 * r3 * r5);
			double r2Norm = r4 * (w0 * value);
			// scale must be positive to give a positive C3 and R1, so a smaller value is rejected.
			double scale = (r3 * r2Norm - r3) / ((1.0 + r3 / zc1) * r5) + r2Norm;
			if (scale <= 0.0) {
				throw new FilterException(Messages.get("ExValTooSmall"));
			}
			double c3Norm = r5 * scale;
			double r1Norm = r6 * r2Norm / scale;
			double p2 = 1 / w0;

			// Set final values
			c3 = p2 / c3Norm;
			r1 = p2 * 2.0 / r1Norm;
			r2 = value;
			} break;
		default: {
			// An unknown name rebuilds the closed-form design and returns before the rounding
			// below.
			computeValues(null, null, null);
			} return;
		}

		// Scaling of normal values
		c1s = ("C1".equals(param)) ? c1 : ESeries.roundNearest(c1, part);
		c2s = ("C2".equals(param)) ? c2 : ESeries.roundNearest(c2, part);
		c3s = ("C3".equals(param)) ? c3 : ESeries.roundNearest(c3, part);
		r1s = ("R1".equals(param)) ? r1 : ESeries.roundNearest(r1, r);
		r2s = ("R2".equals(param)) ? r2 : ESeries.roundNearest(r2, r); 
	}

	/** Gets all components currently used. */
	@Override
	public final ArrayList getParameters() {
		ArrayList items = new ArrayList();
		items.add(new Component2(this, 1, "C1", c1, c1s));
		items.add(new Component2(this, 1, "C2", c2, c2s));
		items.add(new Component2(this, 1, "C3", c3, c3s));
		items.add(new Component2(this, 2, "R1", r1, r1s));
		items.add(new Component2(this, 2, "R2", r2, r2s));
		// The U1 entry carries the gain-bandwidth product for both its nominal and its series
		// value.
		double p = gbwProduct(gain, bandwidthFactor, q);
		items.add(new Component2(this, 5, "U1", p, p));

		items.add(new Component2(this, "Gain", describeSchematicGain()));
		items.add(new Component2(this, "Freq", describeCutoff()));
		items.add(new Component2(this, "Q", describeQ()));
		items.add(new Component2(this, "Freq3", describeFreq3dBInv()));

		return items;
	}

	/** Looks for a component given by its name. */
	@Override
	public final Component2 findComponent(String name) {
		switch (name) {
		case "C1":
			return new Component2(this, 1, name, c1, c1s);
		case "C2":
			return new Component2(this, 1, name, c2, c2s);
		case "C3":
			return new Component2(this, 1, name, c3, c3s);
		case "R1":
			return new Component2(this, 2, name, r1, r1s);
		case "R2":
			return new Component2(this, 2, name, r2, r2s);
		case "U1": {
			double p = gbwProduct(gain, bandwidthFactor, q);
			return new Component2(this, 5, name, p, p);
		}
		default:
			// Unknown names return null rather than throwing.
			return null;
		}
	}

	/** Gets a list of components that can be used as free parameter. */
	@Override
	public final Component2[] getComponents() {
		// Only C2 and C1 are offered, the same two names that computeComponentResponse accepts.
		Component2[] all = new Component2[2];
		all[0] = new Component2(this, 1, "C2", c2, c2s);
		all[1] = new Component2(this, 1, "C1", c1, c1s);
		return all;
	}

	/** Calculates the actual gain. */
	@Override
	final public double getGain() {
		// Gain is the ratio of the series capacitors; for example, 100 nF over 10 nF gives 10. The
		// sign is reported separately by isInverting.
		return (c1s / c2s);
	}

	/** Calculates the current actual quality of the section. */
	@Override
	final public double getQ() {
		// This is the same Q expression that searchComponents uses for qa, here applied to the
		// stored series values.
		return (
			(Math.sqrt((2.0 * r2s / r1s))) / (c1s
				/ Math.sqrt((c2s * c3s))
				+ Math.sqrt((c3s / c2s)) + Math.sqrt((c2s / c3s))));
	}

	/** Makes the circuit simulation. */
	@Override
	public final ArrayList sampleResponse(double fmin, double fmax, int resolution) {
		// The gain is negated because the stage inverts.
		double simZaehl22 = -getGain();

		double simNennerug = 0.5 * r1s * r2s * c2s * c3s;
		double simN0 = 0.5 * r1s * (c1s + c2s + c3s);
		ArrayList samples = sweepLogHighpassRlc(fmin, fmax, resolution, simZaehl22, simNennerug, simN0);
		// Input impedance is filled in only for the first stage. It is the magnitude of the summed
		// complex terms divided by half of C1.
		if (stage == 1) {
			double simNuller = -(0.5 * r1s * (c2s + c3s));
			double simZaehl2 = 0.5 * r1s * r2s * c3s * c2s;
			double simZaehl1 = 0.5 * c1s;
			for (ResponsePoint element : (ArrayList<ResponsePoint>) samples) {
				double omega = element.frequency * (2 * Math.PI);
				double omega2 = omega * omega;

				Complex nenner = new Complex(1.0 - simNennerug * omega2,
					simN0 * omega);
				Complex zaehler = new Complex(simNuller * omega2,
					omega - simZaehl2 * omega2 * omega);
				Complex summe = Complex.add(nenner, zaehler);

				element.inputImpedance = summe.abs() / simZaehl1;
			}
		}

		return samples;
	}

	/** Simulation of a signal for a specific frequency for the whole section. */
	@Override
	public final ArrayList stepResponse(double freq) {
		double halfR1 = 0.5 * r1s;
		// This uses the same denominator coefficients as sampleResponse, half of R1 times R2·C2·C3
		// and half of R1 times the capacitor sum, with a C1-based numerator term.
		return sweepSecondOrderHighpass(freq, -(halfR1 * r2s * c1s * c3s), r2s * halfR1 * c2s * c3s, halfR1 * (c1s + c2s + c3s));
	}

	/**
	 * List of components of the section displayed to the user.
	 */
	@Override
	public final ArrayList getInfoItems() {
		ArrayList items = super.getInfoItems();
		// This shows the design frequency bandwidthFactor; getSummaryInfo shows the frequency
		// computed from the actual parts.
		items.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(bandwidthFactor)));
		return items;
	}

	@Override
	public final ArrayList buildSchematic() {
		return SchematicElement.buildHighpassTwoPoleMultipleFeedbackFullyDiff();
	}

	@Override
	final double getReferenceFreq() {
		// For example, R1 = 2 kΩ, R2 = 1 kΩ and C2 = C3 = 10 nF give 0.5·R1·R2·C2·C3 = 1e-10, a
		// root of 1e-5 and about 15.9 kHz.
		return 1.0 / (2 * Math.PI * Math.sqrt(
			0.5 * r1s * r2s * c2s * c3s));
	}

	@Override
	public final void setParam(String param, double value) {
		// Non-positive values and unknown names are ignored. A known name sets both the nominal
		// and the series value, without recomputing the other parts.
		if (value > 0.0) {
			switch (param) {
			case "C1":
				c1 = value;
				c1s = value;
				break;
			case "C2":
				c2 = value;
				c2s = value;
				break;
			case "C3":
				c3 = value;
				c3s = value;
				break;
			case "R1":
				r1 = value;
				r1s = value;
				break;
			case "R2":
				r2 = value;
				r2s = value;
				break;
			}
		}
	}

	@Override
	public final ArrayList getSummaryInfo() {
		ArrayList items = super.getSummaryInfo();
		double actualF0 = getReferenceFreq();
		items.add(new LabeledValue(Messages.get("FltCutoffFreq"),
				ValueFormat.formatFrequency(actualF0)));

		double actualQ = getQ();
		// The -3 dB frequency is listed only for a positive Q.
		if (actualQ > 0) {
			double f3dB = actualF0 / rootFactor(actualQ);
			items.add(new LabeledValue(Messages.get("FltFreq3dB"),
					ValueFormat.formatFrequency(f3dB)));
			// The beta, beta gain and peak frequency entries appear only when Q is above
			// INV_SQRT2.
			if (actualQ > INV_SQRT2) {
				double beta = scaleForQ(actualQ);
				items.add(new LabeledValue(Messages.get("FltBeta"),
	    				Messages.format("FltBetaParam2",
	    						ValueFormat.formatGeneral(beta),
	    						ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)))));
				double betaGain = getGain() * beta;  // adjusted gain for beta
				items.add(new LabeledValue(Messages.get("FltGainBeta"),
	    				Messages.format("FltGainParam2",
	    						ValueFormat.formatGeneral(betaGain),
	    						ValueFormat.formatGeneral(ValueFormat.toDecibels(betaGain)))));
				items.add(new LabeledValue(Messages.get("FltPeakFreq"),
						ValueFormat.formatFrequency(actualF0 / peakFrequencyRatio(actualQ))));
			}
		}
		return items;
	}
}
