/*
 * Sizes an inverting single-pole lowpass stage from the stage gain and the cutoff frequency kept
 * in bandwidthFactor. There are two sets of values: ideal component values (the *Value fields) and
 * the values actually used (the *Alt fields). The response, gain and reference-frequency methods
 * read only the Alt set. computeValues either derives ideal parts directly or searches resistor
 * pairs from findBestGainPairs for the one whose snapped C1 best hits the R2·C1 target.
 * computeParamResponse, computeComponentResponse and setParam let a caller pin components and
 * rebuild or overwrite the others.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/** LPF one pole inverting type - {@link FilterStage} implementation. */
final class LowpassOnePoleInverting extends FilterStage {
    private static final long serialVersionUID = 9143111669688443997L;

    /** Values for all components */
    private double r1Value = -1.0, r2Value = -1.0, c1Value = -1.0;

    /** Alternative (snapped to E series) values for components */
    private double r1Alt = -1.0, r2Alt = -1.0, c1Alt = -1.0;

    /**
     * Constructor.
     *
     * @param n       Stage index
     * @param c       Parent circuit for this filter
     * @param gain    Stage gain
     * @param bwdFreq Bandwith/cutoff frequency
     */
    LowpassOnePoleInverting(int n, Pole c, double gain, double bwdFreq) {
        super(Topology.LowpassOnePoleInv, n, c);
        this.q = 0.5;
        this.gain = gain;
        // Stored pre-multiplied by coefC; every use divides by coefC again to recover bwdFreq.
        this.bandwidthFactor = this.coefC * bwdFreq;
        this.computeValues(null, null, null);
    }

    @Override // always true
    public final boolean isInverting() {
        return true;
    }

    @Override
    public final double gainPartner(double omega) {
        return this.gain * omega; // phase shift is linear!
    }

    /*
     * Linear response, simple formula.
     */
    @Override
    public final double gainError(double actual, double ideal) {
        // Relative error of the measured ratio against the stage gain, e.g. gain 2 and
        // actual/ideal 2.2 give (2.2 - 2) / 2 = 0.1.
        return ((actual / ideal) - this.gain) / this.gain;
    }

    @Override
    public final void computeValues(double[] fullE, double[] autoE, double[] opts) {
        if (autoE == null) {
            /* Compute ideal values */
            double bw = this.bandwidthFactor / this.coefC;
            // C1 is chosen first and the resistors follow from it, so the capacitor is the free
            // choice in this mode.
            this.c1Value = toleranceStep(bw);
            // From R2·C1 = coefA / (2π·f); for illustration, with coefA as 1, f = 1000 Hz and C1 =
            // 10 nF this gives R2 ≈ 15.9 kΩ.
            this.r2Value = coefA / (2.0 * Math.PI * bw * this.c1Value);
            // Keeps R2/R1 equal to the gain, e.g. gain 2 turns R2 = 15.9 kΩ into R1 ≈ 7.96 kΩ.
            this.r1Value = this.r2Value / gain;

            /* Compute E-series values */
            this.c1Alt = ESeries.roundNearest(this.c1Value, fullE);
            // In this mode only C1 is rounded to a series; both resistors are used at their exact
            // ideal values.
            this.r1Alt = this.r1Value;
            this.r2Alt = this.r2Value;

        } else {
            /* Compute ideal values */
            double omega = 2.0 * Math.PI * this.bandwidthFactor / this.coefC;
            // This is the target R2·C1 product; any pair whose product equals rcProduct gives the
            // requested cutoff.
            double rcProduct = coefA / omega;

            // The loop below consumes two entries per pass, ideal then snapped, so the list size
            // must be even or the second get runs past the end.
            ArrayList<Triplet> ts = this.findBestGainPairs(1e3, autoE);
            int rr;
            double err, minError = Double.MAX_VALUE;

            /* Entries are taken in pairs: ideal resistor values, then snapped ones */
            for (rr = 0; rr < ts.size();) {
                // In each triplet, second holds R1 and first holds R2.
                double r1Ideal = ts.get(rr).second;
                double r2Ideal = ts.get(rr++).first;
                double r1 = ts.get(rr).second;
                double r2 = ts.get(rr++).first;

                // C1 is derived from the snapped R2, so err measures how far the buildable R2·C1
                // lands from the target, e.g. 10 kΩ with C1 rounded to 15 nF against a target of
                // 1.59e-4 leaves err = 9e-6.
                double c1Ideal = rcProduct / r2;
                double c1 = ESeries.roundNearest(c1Ideal, fullE);
                err = Math.abs(r2 * c1 - rcProduct);
                // Strict comparison keeps the earliest pair on ties; with an empty list no field
                // changes.
                if (err < minError) {
                    minError = err;
                    this.c1Value = c1Ideal;
                    this.c1Alt = c1;
                    this.r1Value = r1Ideal;
                    this.r1Alt = r1;
                    this.r2Value = r2Ideal;
                    this.r2Alt = r2;
                }

            }

        }
    }

    @Override
    public final void computeComponentResponse(Component2[] vars, double[] fullE, double[] autoE, double[] opts) throws FilterException {
        // Each entry's sensitivity is taken as the new resistor value; an unknown name throws, but
        // entries before it have already been written.
        for (Component2 c2 : vars) {
            switch (c2.name) {
                case "R1" -> this.r1Value = c2.sensitivity;
                case "R2" -> this.r2Value = c2.sensitivity;
                default -> throw new FilterException(c2.name);
            }
        }

        /* Compute C1 */
        this.c1Value = coefA
                / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * this.r2Value);

        /* Compute E-series values */
        this.c1Alt = ESeries.roundNearest(this.c1Value, fullE);
        this.r1Alt = this.r1Value;
        this.r2Alt = this.r2Value;
    }

    @Override
    public final void computeParamResponse(String comp, double value, double[] fullE, double[] autoE, double[] opts) {
        // The named part is fixed and the other two are rederived so that R2/R1 stays at the gain
        // and R2·C1 stays at the cutoff target.
        switch (comp) {
            case "R2" -> {
                this.r2Value = value;
                this.r1Value = value / this.gain;
                this.c1Value = coefA / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * value);
            }
            case "R1" -> {
                this.r1Value = value;
                this.r2Value = value * this.gain;
                this.c1Value = coefA / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * this.r2Value);
            }
            case "C1" -> {
                this.c1Value = value;
                this.r2Value = coefA / (2.0 * Math.PI * (this.bandwidthFactor / coefC) * value);
                this.r1Value = this.r2Value / this.gain;
            }
            default -> {
                // An unknown name falls back to a full ideal recompute and skips the rounding
                // below.
                this.computeValues(null, null, null);
                return;
            }
        }

        /* Compute E-series values */
        this.c1Alt = "C1".equals(comp) ? this.c1Value : ESeries.roundNearest(this.c1Value, fullE);
        this.r1Alt = "R1".equals(comp) ? this.r1Value : ESeries.roundNearest(this.r1Value, autoE);
        this.r2Alt = "R2".equals(comp) ? this.r2Value : ESeries.roundNearest(this.r2Value, autoE);
    }

    @Override
    public final ArrayList getParameters() {
        ArrayList<Component2> components = new ArrayList<>();

        /* Add all available components */
        components.add(new Component2(this, 1, "C1", this.c1Value, this.c1Alt));
        components.add(new Component2(this, 2, "R1", this.r1Value, this.r1Alt));
        components.add(new Component2(this, 2, "R2", this.r2Value, this.r2Alt));
        // U1 carries the required gain-bandwidth product as both value and alternative.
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
            case "U1" -> {
                double gbw = this.gbwProduct(this.gain, this.bandwidthFactor, this.q);
                return new Component2(this, 4, name, gbw, gbw);
            }
            default -> {
                // Gain and Freq entries from getParameters are not found here.
                return null;
            }
        }

    }

    @Override
    public final Component2[] getComponents() {
        // Only the two resistors are listed, the same names computeComponentResponse accepts.
        Component2[] comps2 = new Component2[2];
        int i = 0;
        comps2[i++] = new Component2(this, 2, "R1", this.r1Value, this.r1Alt);
        comps2[i++] = new Component2(this, 2, "R2", this.r2Value, this.r2Alt);
        return comps2;
    }

    /*
     * Magnitude of the gain, ratio R2/R1 (the stage inverts).
     */
    @Override
    public final double getGain() {
        return this.r2Alt / this.r1Alt;
    }

    @Override
    public final ArrayList sampleResponse(double fLo, double fHi, int steps) {
        // The sweep uses a negative gain for the inversion and the R2·C1 time constant, the same
        // product that getReferenceFreq uses.
        double wh = this.c1Alt * this.r2Alt, m = -this.getGain();
        ArrayList<ResponsePoint> samples = this.sweepLogFreqs(fLo, fHi, steps, m, wh);

        // Only the first stage gets inputImpedance set, to the constant R1Alt; later stages keep what the
        // sweep produced.
        if (this.stage == 1) {
            // The input impedance is set to R1Alt at every frequency.
            double b = this.r1Alt;
            for (ResponsePoint s : samples) {
                s.inputImpedance = b;
            }

            return samples;
        } else {
            return samples;
        }
    }

    @Override
    public final ArrayList stepResponse(double freq) {
        double tau = this.c1Alt * this.r2Alt, gain = -this.getGain();
        return this.sweepExpRise(freq, gain, tau);
    }

    @Override
    public final ArrayList getInfoItems() {
        ArrayList<LabeledValue> info = super.getInfoItems();
        // This shows bandwidthFactor as stored, while getSummaryInfo shows the frequency realised
        // by the Alt parts.
        info.add(new LabeledValue(Messages.get("FltCutoffFreq"),
                ValueFormat.formatFrequency(this.bandwidthFactor)));
        return info;
    }

    @Override
    public final ArrayList buildSchematic() {
        return SchematicElement.buildLowpassOnePoleInverting();
    }

    @Override
    final double getReferenceFreq() {
        // For example, R2 = 15.9 kΩ and C1 = 10 nF give about 1000 Hz.
        return 1.0 / (2.0 * Math.PI * this.r2Alt * this.c1Alt);
    }

    @Override
    public final void setParam(String param, double value) {
        // Zero or negative values are ignored. Both fields get the value, so it is used as is, and
        // no other part is rederived.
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
        info.add(new LabeledValue(Messages.get("FltCutoffFreq"),
                ValueFormat.formatFrequency(this.getReferenceFreq())));
        return info;
    }

}
