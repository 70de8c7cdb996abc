/*
 * Designs and analyses a two-pole Sallen-Key highpass stage with equal capacitors C1 = C2. A gain
 * above one is set by the R3/R4 pair, and a gain below one by splitting the input capacitance into
 * C1 and C3. computeValues derives ideal values from bandwidthFactor and q, then rounds them to
 * the supplied series, optionally searching a decade of capacitor values for the resistor pair
 * with the least rounding error. Each part keeps an ideal "Value" field and a rounded "Scale"
 * field (g1 and g2 for C1 and C2). The setters rewrite both, while getGain, getQ, getReferenceFreq
 * and the response sweeps read only the rounded ones.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

final class HighpassTwoPoleSallenKey extends FilterStage {
	private static final long serialVersionUID = 5696632589419475914L;
	/**
	 * -1.0 marks a value not yet computed; computeValues resets R3 to -1 and R4 to 0, so
	 * getParameters lists that pair only once a gain above one has set them.
	 */
	private double c1Value = -1.0, c2Value = -1.0, c3Value = -1.0, r1Value = -1.0, r2Value = -1.0, r3Value = -1.0,
			r4Value = -1.0, g1 = -1.0, g2 = -1.0, c3Scale = -1.0, r1Scale = -1.0, r2Scale = -1.0, r3Scale = -1.0,
			r4Scale = -1.0;

	HighpassTwoPoleSallenKey(final int stage, final Pole pole, final double gain, final double freq) {
		super(Topology.HighpassTwoPoleSallenKey, stage, pole);
		this.gain = gain;
		// coefC is inherited; dividing by it turns the requested frequency into the design
		// frequency used throughout as bandwidthFactor.
		bandwidthFactor = freq / coefC;
		// Called with no series arrays, so the capacitor search branch is skipped and ideal values
		// result.
		computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting() {
		return false;
	}

	/** Value of the gain setting partner component for the given component value */
	@Override
	public final double gainPartner(final double w) {
		// For a divider (gain < 1) the partner is w(1 - gain)/gain, so w = 1 with gain 0.5 gives
		// 1; otherwise it is the R4 for R3 = w, so gain 3 and w = 1000 give 2000.
		if (gain < 1.0)
			return w / gain - w;
		else
			return (gain - 1.0) * w;
	}

	/** Evaluate Residual */
	@Override
	public final double gainError(final double w, final double phi) {
		// Relative gain error of a candidate pair: phi/(phi + w) is the divider ratio below unity,
		// and 1 + w/phi the non-inverting gain above it.
		if (gain < 1.0)
			return (phi / (phi + w) - gain) / gain;
		else
			return (w / phi + 1.0 - gain) / gain;
	}

	@Override
	public final void computeValues(final double[] r, final double[] c, final double[] l) {
		// Reset before branching so a stage at or below unity gain reports no R3/R4.
		r3Value = r3Scale = -1.0;
		r4Value = r4Scale = 0.0;
		if (gain > 1.0) {
			// default gain resistors
			r3Value = r3Scale = 1000.0;
			final double w = gainPartner(1000.0);
			r4Value = r4Scale = w;
			if (c != null) {
				// Entry 0 of the returned list supplies the ideal values and entry 1 the rounded
				// ones; each triplet's first goes to R4 and its second to R3.
				final ArrayList al = findBestGainPairs(r3Value, c);
				r3Value = ((Triplet) al.get(0)).second;
				r4Value = ((Triplet) al.get(0)).first;
				r3Scale = ((Triplet) al.get(1)).second;
				r4Scale = ((Triplet) al.get(1)).first;
			}
		}
		// The equal-capacitor design fixes C, then R2 = fCS2b / C and R1 = 1/(omega^2 C^2 R2), so
		// omega^2 = 1/(R1 R2 C^2) holds for any C.
		final double cStart = toleranceStep(bandwidthFactor);
		final double fCS = 2.0 * Math.PI * bandwidthFactor;
		final double fCS2 = 1.0 / (2.0 * q * fCS);
		double fCS2b;
		if (gain > 1.0)
			fCS2b = fCS2 * ((1.0 + Math.sqrt(1.0 + 8.0 * (gain - 1.0) * q * q)) / 2.0);
		else
			fCS2b = fCS2;
		final double w2 = fCS * fCS;
		g1 = cStart;
		g2 = g1;
		c1Value = c2Value = g1;
		r2Value = fCS2b / cStart;
		r1Value = 1.0 / (w2 * c1Value * c2Value * r2Value);
		// Capacitors are rounded against the array passed as r and resistors against the one
		// passed as c, here and in the other methods.
		g2 = g1 = ESeries.roundNearest(c1Value, r);
		r1Scale = ESeries.roundNearest(r1Value, c);
		r2Scale = ESeries.roundNearest(r2Value, c);
		// The search needs both arrays and runs only when l is null.
		if (c != null && r != null && l == null) {
			// find the capacitor of the series with the minimal relative error of both resistors
			double base = ESeries.decadeFactor(cStart, r);
			int baseEnd = ESeries.insertionIndex(cStart / base, r);
			if (baseEnd >= r.length) {
				baseEnd -= r.length;
				base *= 10.0;
			}
			// Try every series capacitor from cStart up to one decade higher.
			final double cMax = 10.0 * cStart;
			double bestC3Scale = 0.0, bestG1 = 0.0, bestC3Value = 0.0, bestC1Value = 0.0, bestCValue = 0.0,
					bestR2Scale = 0.0, bestR1Scale = 0.0, bestR2Value = 0.0, bestR1Value = 0.0;
			double bestErr = Double.MAX_VALUE;
			final double[] r1v = new double[2];
			final double[] r2v = new double[2];
			double cTry;
			while ((cTry = r[baseEnd] * base) < cMax) {
				double c3TryScale = 0.0, c1TryScale = 0.0, c3Try = 0.0, c1Try = 0.0;
				// For a divider cTry is split so C1 = gain·cTry and C3 = (1 - gain)·cTry; with
				// gain 0.25 and 100 nF, C3 = 75 nF and C1 = 25 nF, giving C1/(C1 + C3) = 0.25.
				if (gain < 1.0) {
					c3Try = cTry - gain * cTry;
					c1Try = cTry - c3Try;
					c1TryScale = ESeries.roundNearest(c1Try, r);
					c3TryScale = ESeries.roundNearest(c3Try, r);
				}
				final double r2Value1 = fCS2b / cTry;
				final double r1Value1 = 1.0 / (w2 * cTry * cTry * r2Value1);
				// nearestNeighbours fills the arrays with neighbouring series values and returns
				// how many; the do-while loops read index count - 1 before testing, so each call
				// must yield at least one.
				int r1n = ESeries.nearestNeighbours(r1Value1, c, r1v);
				final int r2n = ESeries.nearestNeighbours(r2Value1, c, r2v);
				// evaluate all combinations
				do {
					r1n--;
					final double r1Value1b = r1v[r1n];
					int r2i = r2n;
					do {
						r2i--;
						final double r2Value1b = r2v[r2i];
						// The score is the sum of both resistors' relative rounding errors; only a
						// strictly smaller score replaces the best, so the lowest capacitor wins
						// ties.
						final double err = Math.abs(r1Value1b / r1Value1 - 1.0) + Math.abs(r2Value1b / r2Value1 - 1.0);
						if (err < bestErr) {
							bestErr = err;
							bestCValue = cTry;
							bestC1Value = c1Try;
							bestC3Value = c3Try;
							bestG1 = c1TryScale;
							bestC3Scale = c3TryScale;
							bestR1Scale = r1Value1b;
							bestR2Value = r2Value1;
							bestR2Scale = r2Value1b;
							bestR1Value = r1Value1;
						}
					} while (r2i > 0);
				} while (r1n > 0);
				// Steps to the next series value, moving up a decade at the end of the array; the
				// loop ends once cTry reaches ten times cStart.
				baseEnd++;
				if (baseEnd >= r.length) {
					base *= 10.0;
					baseEnd = 0;
				}
			}
			r1Value = bestR1Value;
			r1Scale = bestR1Scale;
			r2Value = bestR2Value;
			r2Scale = bestR2Scale;
			// The chosen capacitor is itself a series value, so its ideal and rounded values are
			// equal.
			g1 = bestCValue;
			g2 = g1;
			c1Value = bestCValue;
			c2Value = bestCValue;
			// Below unity only C1 and C3 are split off; C2 keeps the full chosen capacitor, equal
			// to C1 + C3.
			if (gain < 1.0) {
				c1Value = bestC1Value;
				g1 = bestG1;
				c3Value = bestC3Value;
				c3Scale = bestC3Scale;
			}
		} else if (gain < 1.0) {
			// Same split as in the search, applied to the unsearched capacitor.
			c3Value = c1Value - c1Value * gain;
			c1Value -= c3Value;
			g1 = ESeries.roundNearest(c1Value, r);
			c3Scale = ESeries.roundNearest(c3Value, r);
		}
	}

	@Override
	public final void computeComponentResponse(final Component2[] componentList, final double[] r, final double[] c,
			final double[] l) throws FilterException {
		// Only C1, C3, R3 and R4 may be set this way; continue skips the throw, while any other
		// name leaves the switch and raises FilterException with that name. Values are taken
		// unrounded.
		for (final Component2 cp : componentList) {
			switch (cp.name) {
			case "C1":
				c1Value = cp.value;
				g1 = c1Value;
				continue;
			case "C3":
				c3Value = cp.value;
				c3Scale = c3Value;
				continue;
			case "R3":
				r3Value = cp.value;
				r3Scale = r3Value;
				continue;
			case "R4":
				r4Value = cp.value;
				r4Scale = r4Value;
				continue;
			default:
				break;
			}
			throw new FilterException(cp.name);
		}
		// Below unity C2 follows as C1 + C3 and R1, R2 are recomputed from it; fCS2 needs no gain
		// factor in this case.
		if (gain < 1.0) {
			final double fCS = bandwidthFactor * (2.0 * Math.PI);
			final double fCS2 = 1.0 / (2.0 * q * fCS);
			c2Value = c1Value + c3Value;
			g2 = ESeries.roundNearest(c2Value, r);
			r2Value = fCS2 / c2Value;
			r1Value = 1.0 / (fCS * fCS * c2Value * c2Value * r2Value);
			r1Scale = ESeries.roundNearest(r1Value, c);
			r2Scale = ESeries.roundNearest(r2Value, c);
		}
	}

	@Override
	public final void computeParamResponse(final String id, final double value, final double[] r, final double[] c,
			final double[] l) throws FilterException {
		switch (id) {
		case "R3":
			// R3 and R4 only matter above unity gain; the other resistor follows from R4 = (gain -
			// 1)·R3 and is rounded, and the method returns whatever the gain.
			if (gain > 1.0) {
				r3Value = r3Scale = value;
				r4Value = r3Value * (gain - 1.0);
				r4Scale = ESeries.roundNearest(r4Value, c);
			}
			return;
		case "R4":
			if (gain > 1.0) {
				r4Value = r4Scale = value;
				r3Value = r4Value / (gain - 1.0);
				r3Scale = ESeries.roundNearest(r3Value, c);
			}
			return;
		}

		final double fC = bandwidthFactor;
		final double fCS = fC * (2.0 * Math.PI);
		final double fCS2 = 1.0 / (2.0 * q * fCS);
		double fCS2b;
		if (gain > 1.0)
			fCS2b = fCS2 * ((1.0 + Math.sqrt(1.0 + 8.0 * (gain - 1.0) * q * q)) / 2.0);
		else
			fCS2b = fCS2;
		final double w2 = fCS * fCS;
		switch (id) {
		case "R1": {
			r1Value = r1Scale = value;
			// re-compute r2
			c1Value = c2Value = toleranceStep(fC);
			r2Value = fCS2b / c1Value;
			// re-compute c1/c2
			final double r1Value1 = 1.0 / (w2 * c1Value * c1Value * r2Value);
			// Dividing C by scale and multiplying R2 by it keeps R2·C and so q, while R1 grows by
			// scale to the requested value; an R1 twice the base halves C and doubles R2.
			final double scale = value / r1Value1;
			c1Value = c2Value /= scale;
			r2Value *= scale;
			g1 = ESeries.roundNearest(c1Value, r);
			g2 = g1;
			r2Scale = ESeries.roundNearest(r2Value, c);
			if (gain < 1.0) {
				// re-compute c3
				c3Value = c1Value - c1Value * gain;
				c1Value = c1Value - c3Value;
				g1 = ESeries.roundNearest(c1Value, r);
				c3Scale = ESeries.roundNearest(c3Value, r);
			}
			break;
		}
		case "R2": {
			r2Value = r2Scale = value;
			// re-compute c1/c2
			c1Value = c2Value = toleranceStep(fC);
			final double r2Value1 = fCS2b / c1Value;
			final double r1Value1 = 1.0 / (w2 * c1Value * c1Value * r2Value1);
			// scale is the requested R2 over the base R2; C shrinks and R1 grows by scale.
			final double scale = value / r2Value1;
			c1Value = c2Value /= scale;
			r1Value = r1Value1 * scale;
			g1 = ESeries.roundNearest(c1Value, r);
			g2 = g1;
			r1Scale = ESeries.roundNearest(r1Value, c);
			if (gain < 1.0) {
				// re-compute c3
				c3Value = c1Value - c1Value * gain;
				c1Value = c1Value - c3Value;
				g1 = ESeries.roundNearest(c1Value, r);
				c3Scale = ESeries.roundNearest(c3Value, r);
			}
			break;
		}
		case "C1":
			c1Value = c2Value = value;
			g1 = g2 = value;
			if (gain < 1.0) {
				// add c3
				c3Value = (1.0 - gain) * value / gain;
				c2Value = c1Value + c3Value;
				g2 = ESeries.roundNearest(c2Value, r);
				c3Scale = ESeries.roundNearest(c3Value, r);
			}
			r2Value = fCS2b / c2Value;
			r1Value = 1.0 / (w2 * c2Value * c2Value * r2Value);
			r1Scale = ESeries.roundNearest(r1Value, c);
			r2Scale = ESeries.roundNearest(r2Value, c);
			break;
		case "C2":
			c1Value = c2Value = value;
			g1 = g2 = value;
			r2Value = fCS2b / c1Value;
			r1Value = 1.0 / (w2 * c1Value * c1Value * r2Value);
			r1Scale = ESeries.roundNearest(r1Value, c);
			r2Scale = ESeries.roundNearest(r2Value, c);
			if (gain < 1.0) {
				// re-compute c1/c3
				c3Value = (1.0 - gain) * value / gain;
				// C2 is the total here: C3 = (1 - gain)·C2 and C1 = gain·C2, so C1 + C3 = C2.
				c3Value = value - gain * value;
				c1Value = value - c3Value;
				g1 = ESeries.roundNearest(c1Value, r);
				c3Scale = ESeries.roundNearest(c3Value, r);
			}
			break;
		case "C3":
			// Setting C3 only applies to a divider; at or above unity FilterException is thrown.
			if (gain >= 1.0)
				throw new FilterException();
			// derive c1 from c3
			c3Value = c3Scale = value;
			// Gain 0.25 and C3 = 30 nF give C1 = 10 nF and C2 = 40 nF.
			c1Value = value * gain / (1.0 - gain);
			c2Value = c1Value + c3Value;
			r2Value = fCS2b / c2Value;
			r1Value = 1.0 / (w2 * c2Value * c2Value * r2Value);
			r1Scale = ESeries.roundNearest(r1Value, c);
			r2Scale = ESeries.roundNearest(r2Value, c);
			g1 = ESeries.roundNearest(c1Value, r);
			g2 = ESeries.roundNearest(c2Value, r);
			break;
		default:
			// Any other id recomputes the whole stage from the series.
			computeValues(r, c, l);
		}
	}

	@Override
	public final ArrayList getParameters() {
		final ArrayList al = new ArrayList<>();
		al.add(new Component2(this, 1, "C1", c1Value, g1));
		al.add(new Component2(this, 1, "C2", c2Value, g2));
		if (c3Value > 0)
			al.add(new Component2(this, 1, "C3", c3Value, c3Scale));
		al.add(new Component2(this, 2, "R1", r1Value, r1Scale));
		al.add(new Component2(this, 2, "R2", r2Value, r2Scale));
		if (r3Value > 0 || r4Value > 0) {
			al.add(new Component2(this, 2, "R3", r3Value, r3Scale));
			al.add(new Component2(this, 2, "R4", r4Value, r4Scale));
		}
		final double u1 = gbwProduct(gain, bandwidthFactor, q);
		al.add(new Component2(this, 4, "U1", u1, u1));
		al.add(new Component2(this, "Gain", describeSchematicGain()));
		al.add(new Component2(this, "Freq", describeCutoff()));
		al.add(new Component2(this, "Q", describeQ()));
		al.add(new Component2(this, "Freq3", describeFreq3dBInv()));
		return al;
	}

	@Override
	public final Component2 findComponent(final String id) {
		switch (id) {
		case "R1":
			return new Component2(this, 2, id, r1Value, r1Scale);
		case "C1":
			return new Component2(this, 1, id, c1Value, g1);
		case "C2":
			return new Component2(this, 1, id, c2Value, g2);
		case "R3":
			return new Component2(this, 2, id, r3Value, r3Scale);
		case "R4":
			return new Component2(this, 2, id, r4Value, r4Scale);
		case "R2":
			return new Component2(this, 2, id, r2Value, r2Scale);
		case "C3":
			return new Component2(this, 1, id, c3Value, c3Scale);
		case "U1":
			final double u1 = gbwProduct(gain, bandwidthFactor, q);
			return new Component2(this, 4, id, u1, u1);
		}
		return null;
	}

	@Override
	public final Component2[] getComponents() {
		// Returns only the gain-setting parts: R3/R4 above unity, C1/C3 below it, none at unity.
		if (gain > 1.0)
			return new Component2[] { new Component2(this, 2, "R3", r3Value, r3Scale),
					new Component2(this, 2, "R4", r4Value, r4Scale) };
		else if (gain < 1.0)
			return new Component2[] { new Component2(this, 1, "C1", c1Value, g1),
					new Component2(this, 1, "C3", c3Value, c3Scale) };
		else
			return new Component2[0];
	}

	@Override
	public final double getGain() {
		// Gain from rounded parts: R3 = 1 k and R4 = 2 k give 3.
		if (gain > 1.0)
			return 1.0 + r4Scale / r3Scale;
		else if (gain < 1.0)
			return g1 / (g1 + c3Scale);
		else
			return 1.0;
	}

	@Override
	public final double getQ() {
		if (gain > 1.0) {
			// r is the damping term; with equal C and R it reduces to (3 - K)/(RC), giving q =
			// 1/(3 - K), so K = 2 gives q = 1. At K >= 3 it is not positive and 0 is returned,
			// which getSummaryInfo reports as unstable.
			final double r = (1.0 / g1 + 1.0 / g2) / r1Scale - 1.0 / g1 / r2Scale * (r4Scale / r3Scale);
			if (r <= 0.0)
				return 0.0;
			return Math.sqrt(1.0 / (g1 * g2 * r1Scale * r2Scale)) / r;
		} else {
			// Below unity C1 and C3 act in parallel as one input capacitance gx.
			double gx = g1;
			if (gain < 1.0)
				gx += c3Scale;
			final double r = (1.0 / gx + 1.0 / g2) / r1Scale;
			return Math.sqrt(1.0 / (gx * g2 * r1Scale * r2Scale)) / r;
		}
	}

	@Override
	public final ArrayList sampleResponse(final double fMin, final double fMax, final int steps) {
		double gx = g1;
		final double actualGain = getGain();
		if (actualGain < 1.0)
			gx += c3Scale;
		// feedback is 0 for a divider and 1 - K above unity, so a0 = R2(Cx + C2) + (1 - K)R1C2 and
		// b1 = R1R2CxC2 are the stage's denominator coefficients.
		final double feedback = 1.0 - (actualGain < 1.0 ? 1.0 : actualGain);
		final double a0Value = r2Scale * (gx + g2) + feedback * r1Scale * g2;
		final double b1Value = r1Scale * r2Scale * gx * g2;
		final ArrayList al = sweepLogHighpassRlc(fMin, fMax, steps, actualGain, b1Value, a0Value);
		// Input impedance is filled in only for stage 1, from the same coefficients at omega =
		// 2πf, divided by g1.
		if (stage == 1) {
			if (actualGain < 1.0) {
				final double b0Value = -(r2Scale * (g2 + c3Scale));
				final double b2Value = r1Scale * r2Scale * g2 * c3Scale;
				for (final Object o : al) {
					final ResponsePoint fs = (ResponsePoint) o;
					final double omega = fs.frequency * (2.0 * Math.PI);
					final double omega2 = omega * omega;
					final Complex num = new Complex(1.0 - b1Value * omega2, a0Value * omega);
					final Complex den = new Complex(b0Value * omega2, omega - b2Value * omega * omega2);
					fs.inputImpedance = Complex.divide(num, den).abs() / g1;
				}
			} else {
				final double b0Value = -(g2 * (r2Scale - r1Scale * (actualGain - 1.0)));
				for (final Object o : al) {
					final ResponsePoint fs = (ResponsePoint) o;
					final double omega = fs.frequency * (2.0 * Math.PI);
					final double omega2 = omega * omega;
					final Complex num = new Complex(1.0 - b1Value * omega2, a0Value * omega);
					final Complex den = new Complex(b0Value * omega2, omega);
					fs.inputImpedance = Complex.divide(num, den).abs() / g1;
				}
			}
		}
		return al;
	}

	@Override
	public final ArrayList stepResponse(final double fC) {
		double gx = g1;
		final double actualGain = getGain();
		if (actualGain < 1.0)
			gx += c3Scale;
		final double feedback = 1.0 - (actualGain < 1.0 ? 1.0 : actualGain);
		// This local c1Value shadows the field; it is the numerator coefficient K·R1R2C2Cx, and
		// the last argument repeats the a0 from sampleResponse.
		final double c1Value = actualGain * r1Scale * r2Scale * g2 * gx;
		final double b1Value = r2Scale * (gx + g2);
		final double a1Value = r1Scale * g2;
		final double a0Value = r1Scale * r2Scale * gx * g2;
		return sweepSecondOrderHighpass(fC, c1Value, a0Value, b1Value + a1Value * feedback);
	}

	@Override
	public final ArrayList getInfoItems() {
		final ArrayList al = super.getInfoItems();
		// Reports bandwidthFactor, whereas getSummaryInfo reports the cutoff recomputed from
		// rounded parts.
		al.add(new LabeledValue(Messages.getString("FltCutoffFreq"), ValueFormat.formatFrequency(bandwidthFactor)));
		return al;
	}

	@Override
	public final ArrayList buildSchematic() {
		ArrayList a;
		if (gain > 1.0)
			a = SchematicElement.buildHighpassTwoPoleSallenKeyWithGain();
		else if (gain < 1.0)
			a = SchematicElement.buildHighpassTwoPoleSallenKeyWithDivider();
		else
			a = SchematicElement.buildHighpassTwoPoleSallenKey();
		return a;
	}

	@Override
	final double getReferenceFreq() {
		double gx = g1;
		if (gain < 1.0)
			gx += c3Scale;
		// f = 1/(2π sqrt(R1 R2 Cx C2)) from rounded parts, with Cx = C1 + C3 below unity.
		return 1.0 / (2.0 * Math.PI * Math.sqrt(r1Scale * r2Scale * gx * g2));
	}

	@Override
	public final void setParam(final String id, final double value) {
		// R4 is stored even when zero or negative; other ids are stored only for positive values,
		// and unknown ids are ignored. Each value set here becomes both ideal and rounded.
		switch (id) {
		case "R4":
			r4Value = value;
			r4Scale = value;
			break;
		}
		if (value > 0) {
			switch (id) {
			case "C1":
				c1Value = value;
				g1 = value;
				return;
			case "C2":
				c2Value = value;
				g2 = value;
				return;
			case "C3":
				c3Value = value;
				c3Scale = value;
				return;
			case "R1":
				r1Value = value;
				r1Scale = value;
				return;
			case "R2":
				r2Value = value;
				r2Scale = value;
				return;
			case "R3":
				r3Value = value;
				r3Scale = value;
				if (!(gain < 1.0))
					return;
				break;
			}
		}
	}

	@Override
	public final ArrayList getSummaryInfo() {
		final ArrayList al = super.getSummaryInfo();
		final double fc = getReferenceFreq();
		al.add(new LabeledValue(Messages.getString("FltCutoffFreq"), ValueFormat.formatFrequency(fc)));
		final double r = getQ();
		if (r > 0) {
			// Peaking details (3 dB frequency, beta, gain times beta, peak frequency) are added
			// only when q exceeds 1/sqrt(2); a q of 0 from getQ is reported as unstable.
			if (r > INV_SQRT2) {
				al.add(new LabeledValue(Messages.getString("FltFreq3dB"), ValueFormat.formatFrequency(fc / rootFactor(r))));
				final double b = scaleForQ(r);
				al.add(new LabeledValue(Messages.getString("FltBeta"), Messages.format("FltBetaParam2",
						ValueFormat.formatGeneral(b), ValueFormat.formatGeneral(ValueFormat.toDecibels(b)))));
				final double gb = getGain() * b;
				al.add(new LabeledValue(Messages.getString("FltGainBeta"), Messages.format("FltGainParam2",
						ValueFormat.formatGeneral(gb), ValueFormat.formatGeneral(ValueFormat.toDecibels(gb)))));
				al.add(new LabeledValue(Messages.getString("FltPeakFreq"), ValueFormat.formatFrequency(fc / peakFrequencyRatio(r))));
			}
			return al;
		}
		al.add(new LabeledValue(Messages.getString("FltFreq3dB"), Messages.getString("FltUnstable")));
		return al;
	}
}
