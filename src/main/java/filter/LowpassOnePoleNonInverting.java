/*
 * Sizes a non-inverting single-pole lowpass in which R1·C1 set the cutoff and an optional R2/R3
 * divider raises the gain to 1 + R3/R2. A negative R2 and a zero R3 mark a stage without a
 * divider; getGain, getComponents, getParameters and buildSchematic each test these markers.
 * computeValues either builds ideal values, with a 1 kΩ default for R2, or searches the series. In
 * the search, the divider comes from findBestGainPairs and R1 is walked through autoE values from
 * 1 kΩ upward. For each R1 it tries the nearest fullE capacitors, keeping the smallest R1·C1
 * error. Response, gain and reference frequency use only the Alt (snapped) values.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/**
 * LPF one pole (RC) non-inverting type - {@link FilterStage} implementation.
 */
final class LowpassOnePoleNonInverting extends FilterStage {
    private static final long serialVersionUID = -724587416713881844L;

    /** Values for all components */
    private double c1Value = -1.0, r1Value = -1.0, r2Value = -1.0, r3Value = -1.0;

    /** Alternative (snapped to E series) values for components */
    private double c1Alt = -1.0, r1Alt = -1.0, r2Alt = -1.0, r3Alt = -1.0;

    /**
     * Constructor.
     *
     * @param n       Stage index
     * @param c       Parent circuit for this filter
     * @param gain    Stage gain
     * @param bwdFreq Bandwidth frequency
     */
    LowpassOnePoleNonInverting(int n, Pole c, double gain, double bwdFreq) {
        super(Topology.LowpassOnePoleNonInv, n, c);
        this.q = 0.5;
        this.gain = gain;
        this.bandwidthFactor = this.coefC * bwdFreq;
        this.computeValues(null, null, null);
    }

    @Override
    public final boolean isInverting() {
        return false;
    }

    @Override
    public final double gainPartner(double omega) {
        // Only the part of the gain above unity is scaled, matching gainError below.
        return (this.gain - 1.0) * omega; // phase shift is linear!
    }

    /*
     * Linear response, simple formula.
     */
    @Override
    public final double gainError(double actual, double ideal) {
        // Compares the ratio with gain - 1, e.g. gain 3 and actual/ideal 2 give (2 + 1 - 3) / 3 =
        // 0.
        return (actual / ideal + 1.0 - this.gain) / this.gain;
    }

    @Override
    public final void computeValues(double[] fullE, double[] autoE, double[] opts) {
        if (autoE == null) {
            /* Compute ideal values */
            double bw = this.bandwidthFactor / this.coefC;
            this.c1Value = toleranceStep(bw);
            this.r1Value = coefA
                    / (2.0 * Math.PI * bw * this.c1Value);
            // With gain at or below 1, the values -1 and 0 mark that there is no divider.
            this.r2Value = -1.0;
            this.r3Value = 0.0;
            if (this.gain > 1.0) {
                this.r2Value = 1e3; // default, not optimal
                // For example, gain 3 gives R2 = 1 kΩ and R3 = 2 kΩ, so 1 + 2000/1000 = 3.
                this.r3Value = this.r2Value * (this.gain - 1.0);
            }

            /* Compute E-series values */
            this.c1Alt = ESeries.roundNearest(this.c1Value, fullE);
            this.r1Alt = this.r1Value;
            this.r2Alt = this.r2Value;
            this.r3Alt = this.r3Value;

        } else {
            /* Compute gain divider values */
            this.r2Alt = -1.0;
            this.r2Value = -1.0;
            this.r3Alt = 0.0;
            this.r3Value = 0.0;
            if (this.gain > 1.0) {
                // Only the first two entries are read, index 0 as ideal and index 1 as snapped
                // values, so the list needs at least two.
                ArrayList<Triplet> ts = this.findBestGainPairs(1e3, autoE);
                this.r2Value = ts.get(0).second;
                this.r3Value = ts.get(0).first;
                this.r2Alt = ts.get(1).second;
                this.r3Alt = ts.get(1).first;
            }

            /* Find optimal circuit values */
            double fact, rw;
            double omega = 2.0 * Math.PI * (this.bandwidthFactor / this.coefC);
            double rcProduct = coefA / omega;
            int i, j;
            double r1, c0, c1, err, minError = Double.MAX_VALUE;

            // Splits 1 kΩ into a decade scale exp and a table index; an index past the end wraps
            // to the first entry of the next decade.
            double exp = ESeries.decadeFactor(1e3, autoE);
            i = ESeries.insertionIndex(1e3 / exp, autoE);
            if (i >= autoE.length) {
                i -= autoE.length;
                exp *= 10.0;
            }

            double[] candidates = new double[2];
            // R1 candidates rw = autoE[i]·exp run upward and stop before 10 kΩ, e.g. E12 starting
            // at 1.0 tries 1 k, 1.2 k up to 8.2 k.
            for (fact = autoE[i]; (rw = fact * exp) < 10e3; fact = autoE[i]) {

                double c1Ideal = rcProduct / rw;
                // j is the number of neighbours written to candidates. The do-while tests
                // candidates[j-1] down to candidates[0], so j must be at least 1.
                j = ESeries.nearestNeighbours(c1Ideal, fullE, candidates);
                do {
                    j--;
                    r1 = rw;
                    c0 = c1Ideal;
                    c1 = candidates[j];

                    // rw is already a series value, so R1Value and R1Alt both take it, and only C1
                    // has separate ideal and snapped values.
                    err = Math.abs(r1 * c1 - rcProduct);
                    if (err < minError) {
                        minError = err;
                        this.r1Alt = r1;
                        this.r1Value = r1;
                        this.c1Value = c0;
                        this.c1Alt = c1;
                    }
                } while (j > 0);

                // Advances to the next table entry, moving up a decade on wrap; the loop header
                // then reads autoE[i] for the next rw.
                if (++i >= autoE.length) {
                    i = 0;
                    exp *= 10.0;
                }
            }
        }
    }

    @Override
    public final void computeComponentResponse(Component2[] vars, double[] fullE, double[] autoE, double[] opts) throws FilterException {
        // Only the divider resistors can be varied; R1 and C1 keep their values.
        double value;
        for (Component2 c2 : vars) {
            value = c2.sensitivity;
            switch (c2.name) {
                case "R2" -> this.r2Value = value;
                case "R3" -> this.r3Value = value;
                default -> throw new FilterException(c2.name);
            }
        }

        /* Given values are used as they are */
        this.r2Alt = this.r2Value;
        // These values are not rounded to a series.
        this.r3Alt = this.r3Value;
    }

    @Override
    public final void computeParamResponse(String comp, double value, double[] fullE, double[] autoE, double[] opts) {
        // C1 and R1 keep R1·C1 on the cutoff target. R2 and R3 keep R3/R2 at gain - 1, but only
        // when the gain is above 1; otherwise the divider values stay as they were.
        switch (comp) {
            case "R1" -> {
                this.r1Value = value;
                this.c1Value = coefA / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * value);
            }
            case "C1" -> {
                this.c1Value = value;
                this.r1Value = coefA / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * value);
            }
            case "R2" -> {
                if (this.gain > 1.0) {
                    this.r2Value = value;
                    this.r3Value = this.r2Value * (this.gain - 1.0);
                }
            }
            case "R3" -> {
                if (this.gain > 1.0) {
                    this.r3Value = value;
                    this.r2Value = this.r3Value / (this.gain - 1.0);
                }
            }
            default -> {
                this.computeValues(null, null, null);
                return;
            }
        }

        /* Compute E-series values */
        this.c1Alt = "C1".equals(comp) ? this.c1Value : ESeries.roundNearest(this.c1Value, fullE);
        this.r1Alt = "R1".equals(comp) ? this.r1Value : ESeries.roundNearest(this.r1Value, autoE);
        this.r2Alt = "R2".equals(comp) ? this.r2Value : ESeries.roundNearest(this.r2Value, autoE);
        this.r3Alt = "R3".equals(comp) ? this.r3Value : ESeries.roundNearest(this.r3Value, autoE);
    }

    @Override
    public final ArrayList getParameters() {
        ArrayList<Component2> components = new ArrayList<>();

        /* Add all available components */
        components.add(new Component2(this, 1, "C1", this.c1Value, this.c1Alt));
        components.add(new Component2(this, 2, "R1", this.r1Value, this.r1Alt));

        /* Gain divider, only when present */
        if (this.r2Value > 0.0 || this.r3Value > 0.0) {
            components.add(new Component2(this, 2, "R2", this.r2Value, this.r2Alt));
            components.add(new Component2(this, 2, "R3", this.r3Value, this.r3Alt));
        }
        double gbw = this.gbwProduct(gain, this.bandwidthFactor, this.q);
        components.add(new Component2(this, 4, "U1", gbw, gbw));
        components.add(new Component2(this, "Gain", describeSchematicGain()));
        components.add(new Component2(this, "Freq", describeCutoff()));
        return components;
    }

    @Override
    public final Component2 findComponent(String name) {
        switch (name) {
            case "C1" -> {
                return new Component2(this, 1, name, this.c1Value, this.c1Alt);
            }
            case "R1" -> {
                return new Component2(this, 2, name, this.r1Value, this.r1Alt);
            }
            case "R2" -> {
                return new Component2(this, 2, name, this.r2Value, this.r2Alt);
            }
            case "R3" -> {
                return new Component2(this, 2, name, this.r3Value, this.r3Alt);
            }
            case "U1" -> {
                double gbw = this.gbwProduct(this.gain, this.bandwidthFactor, this.q);
                return new Component2(this, 4, name, gbw, gbw);
            }
            default -> {
                return null;
            }
        }
    }

    @Override
    public final Component2[] getComponents() {
        // Always two entries; an empty name marks an absent divider resistor.
        Component2[] comps2 = new Component2[2];
        int i = 0;
        // A negative R2Alt or a zero R3Alt marks no divider and gives an empty name.
        comps2[i++] = new Component2(this,
                2, this.r2Alt < 0.0 ? "" : "R2", this.r2Value, this.r2Alt);
        comps2[i++] = new Component2(this,
                2, this.r3Alt <= 0.0 ? "" : "R3", this.r3Value, this.r3Alt);
        return comps2;
    }

    /*
     * Non-inverting gain 1 + R3/R2, unity when there is no divider.
     */
    @Override
    public final double getGain() {
        if (this.r2Alt < 0.0) {
            return 1.0;
        } else {
            return 1.0 + this.r3Alt / this.r2Alt;
        }
    }

    @Override
    public final ArrayList sampleResponse(double fLo, double fHi, int steps) {
        // c is the R1·C1 time constant, which also feeds the impedance below.
        double c = this.r1Alt * this.c1Alt;
        ArrayList<ResponsePoint> samples = this.sweepLogFreqs(fLo, fHi, steps, this.getGain(), c);

        // Only for the first stage, inputImpedance gets a per-frequency magnitude built from R1·C1 and
        // C1.
        if (this.stage == 1) {
            double cc = this.c1Alt;
            for (ResponsePoint s : samples) {
                double w = s.frequency * (2.0 * Math.PI);
                // (1 + jωR1C1)/(jωC1) equals R1 + 1/(jωC1), so the magnitude falls toward R1 as
                // frequency rises.
                Complex z = Complex.divide(new Complex(1.0, c * w),
                        new Complex(0.0, cc * w));
                s.inputImpedance = z.abs();
            }

            return samples;
        } else {
            return samples;
        }
    }

    @Override
    public final ArrayList stepResponse(double freq) {
        double tau = this.c1Alt * this.r1Alt;

        return this.sweepExpRise(freq, this.getGain(), tau);
    }

    @Override
    public final ArrayList getInfoItems() {
        ArrayList<LabeledValue> info = super.getInfoItems();
        info.add(new LabeledValue(Messages.get("FltCutoffFreq"),
                ValueFormat.formatFrequency(this.bandwidthFactor)));
        return info;
    }

    @Override
    public final ArrayList buildSchematic() {
        // The plain schematic is chosen when either divider resistor is non-positive.
        return this.r2Value <= 0.0 || this.r3Value <= 0.0 ? SchematicElement.buildLowpassOnePoleNonInverting() : SchematicElement.buildLowpassOnePoleNonInvertingWithGain();
    }

    @Override
    final double getReferenceFreq() {
        return 1.0 / (2.0 * Math.PI * this.r1Alt * this.c1Alt);
    }

    @Override
    public final void setParam(String param, double value) {
        switch (param) {
            // R3 is set before the positivity check, so zero or negative values are accepted; a
            // non-positive R3 gives an empty name in getComponents and the plain schematic.
            case "R3" -> {
                this.r3Value = value;
                this.r3Alt = value;
            }
        }
        // Zero or negative values for the other parts are ignored, and no other part is rederived.
        if (value > 0.0) {
            switch (param) {
                case "C1" -> {
                    this.c1Value = value;
                    this.c1Alt = value;
                }
                case "R1" -> {
                    this.r1Value = value;
                    this.r1Alt = value;
                }
                case "R2" -> {
                    this.r2Value = value;
                    this.r2Alt = value;
                }
                default -> {
                }
            }
        }
    }

    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList<LabeledValue> info = super.getSummaryInfo();
        // Shows the cutoff realised by the snapped R1·C1, not the requested one.
        info.add(new LabeledValue(Messages.get("FltCutoffFreq"),
                ValueFormat.formatFrequency(this.getReferenceFreq())));
        return info;
    }

}
