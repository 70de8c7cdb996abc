/*
 * Sizes an inverting summing stage with R1 = R2 and R3 = gain·R1, reading the gain back from
 * rounded R3/R1. It produces no response of its own. Instead, adjustResponse and
 * adjustStepResponse rework the curves passed to them: they add one and scale by minus the gain,
 * and for frequency points they also put the input impedance in parallel with R2.
 */
package filter;

import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.ESeries;

final class InvertingAdder extends FilterStage {
	private static final long serialVersionUID = 6031074311438309370L;
	private double r1Value, r2Value, r3Value, r1Scale, r2Scale, r3Scale;

	InvertingAdder(final int stage, final double fC, final double gain1) {
		super(Topology.InvAdder, stage);
		gain = gain1;
		// bandwidthFactor is twice fC and is returned unchanged as the reference frequency.
		bandwidthFactor = fC + fC;
		computeValues(null, null, null);
	}

	@Override
	public final boolean isInverting() {
		return true;
	}

	@Override
	final double getReferenceFreq() {
		return bandwidthFactor;
	}

	/** Value of the gain setting partner component for the given component value */
	@Override
	public final double gainPartner(final double w) {
		// R3 for R1 = w, so gain 2 and w = 10 k give 20 k; gainError measures the ratio w/phi
		// against gain.
		return gain * w;
	}

	/** Evaluate Residual */
	@Override
	public final double gainError(final double w, final double phi) {
		return (w / phi - gain) / gain;
	}

	@Override
	public final void computeValues(final double[] r, final double[] c, final double[] l) {
		// Without a series R1 = R2 = 10 k exactly; with one, findBestGainPairs around 10 k gives
		// the ideal pair from entry 0 and the rounded pair from entry 1, with second going to R1
		// and R2 and first to R3.
		if (c == null) {
			r2Value = 10000.0;
			r1Value = r2Value;
			r3Value = r1Value * gain;
			r1Scale = r1Value;
			r2Scale = r2Value;
			r3Scale = r3Value;
		} else {
			final ArrayList al = findBestGainPairs(10000.0, c);
			r2Value = r1Value = ((Triplet) al.get(0)).second;
			r3Value = ((Triplet) al.get(0)).first;
			r2Scale = r1Scale = ((Triplet) al.get(1)).second;
			r3Scale = ((Triplet) al.get(1)).first;
		}
	}

	@Override
	public final void computeComponentResponse(final Component2[] componentList, final double[] r, final double[] c,
			final double[] l) throws FilterException {
		// Only R1 and R3 may be set; R2 is mirrored from R1, and the rounded values equal the
		// given ones.
		for (final Component2 cp : componentList) {
			switch (cp.name) {
			case "R1":
				r1Value = cp.value;
				continue;
			case "R3":
				r3Value = cp.value;
				continue;
			default:
				break;
			}
			throw new FilterException(cp.name);
		}
		r2Value = r1Value;
		r1Scale = r1Value;
		r2Scale = r2Value;
		r3Scale = r3Value;
	}

	@Override
	public final void computeParamResponse(final String id, final double value, final double[] r, final double[] c,
			final double[] l) {
		switch (id) {
		case "R1":
		case "R2":
			// Setting either input resistor sets both, and R3 follows as gain·value rounded to the
			// series passed as c; setting R3 derives R1 = R2 = value/gain.
			r1Value = r2Value = value;
			r1Scale = r2Scale = value;
			r3Value = value * gain;
			r3Scale = ESeries.roundNearest(r3Value, c);
			break;
		case "R3":
			r3Value = r3Scale = value;
			r1Value = value / gain;
			r2Value = r1Value;
			r1Scale = ESeries.roundNearest(r1Value, c);
			r2Scale = r1Scale;
			break;
		default:
			// Any other id resets to the 10 k default without a series.
			computeValues(null, null, null);
		}
	}

	@Override
	public final ArrayList getParameters() {
		final ArrayList al = new ArrayList<>();
		al.add(new Component2(this, 2, "R1", r1Value, r1Scale));
		al.add(new Component2(this, 2, "R2", r2Value, r2Scale));
		al.add(new Component2(this, 2, "R3", r3Value, r3Scale));
		final double u1 = gbwProduct(gain, bandwidthFactor, 1.0);
		al.add(new Component2(this, 4, "U1", u1, u1));
		al.add(new Component2(this, "Gain", describeSchematicGain()));
		return al;
	}

	@Override
	public final Component2 findComponent(final String id) {
		switch (id) {
		case "R1":
			return new Component2(this, 2, id, r1Value, r1Scale);
		case "R2":
			return new Component2(this, 2, id, r2Value, r2Scale);
		case "R3":
			return new Component2(this, 2, id, r3Value, r3Scale);
		case "U1":
			final double u1 = gbwProduct(gain, bandwidthFactor, 1.0);
			return new Component2(this, 4, id, u1, u1);
		}
		return null;
	}

	@Override
	public final Component2[] getComponents() {
		return new Component2[] { new Component2(this, 2, "R1", r1Value, r1Scale),
				new Component2(this, 2, "R3", r3Value, r3Scale) };
	}

	@Override
	public final double getGain() {
		return r3Scale / r1Scale;
	}

	@Override
	public final ArrayList sampleResponse(final double fMin, final double fMax, final int steps) {
		// Empty lists; this stage only reshapes curves through the adjust methods.
		return new ArrayList<>(0);
	}

	@Override
	public final ArrayList stepResponse(final double fC) {
		return new ArrayList<>(0);
	}

	@Override
	final void adjustResponse(final ArrayList al) {
		final double gx = -getGain();
		for (final Object o : al) {
			final ResponsePoint fs = (ResponsePoint) o;
			fs.addOne();
			fs.scaleBy(gx);
			final double value = fs.inputImpedance;
			// The input impedance is combined in parallel with R2 as Z·R2/(Z + R2), so Z = R2
			// gives R2/2.
			fs.inputImpedance = value * r2Scale / (value + r2Scale);
		}
	}

	@Override
	final void adjustStepResponse(final ArrayList al) {
		final double gx = -getGain();
		for (final Object o : al) {
			final Pair fs = (Pair) o;
			// Adds 1 and then scales by minus the gain; value = 0.5 at gain 2 gives -3.
			fs.value += 1.0;
			fs.value *= gx;
		}
	}

	@Override
	public final ArrayList buildSchematic() {
		return SchematicElement.buildInvertingAdder();
	}

}
