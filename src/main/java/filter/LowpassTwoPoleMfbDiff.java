/*
 * Designs and tunes a differential two-pole multiple-feedback lowpass stage, keeping an ideal
 * value and a preferred-series value for each of ten passive parts split into a first (.1) and a
 * second (.2) half. The constructor stores gain and cutoff and runs computeValues, which derives
 * the first half from a capacitor choice and the second half from the first half's R2; when both
 * series arrays are given, searchStageOne then trades R3 against the capacitors.
 * computeComponentResponse and computeParamResponse rebuild the design after one or more parts are
 * fixed by hand. getGain, getQ, the frequency getters and the sampled responses read only the *Std
 * fields, so those must be current before any of them is called.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/**
 * Models a two-pole multiple-feedback lowpass filter for differential signals, with one component set
 * (suffix .1 and .2) for each signal half.
 */
final class LowpassTwoPoleMfbDiff extends FilterStage {
    private static final long serialVersionUID = -8248032766017882382L;

    /**
     * The -1.0 values are placeholders. The constructor's computeValues call overwrites the R2,
     * R3 and capacitor fields of both halves, and R1 where that computation sets it.
     */
    private double r11   = -1.0, r21   = -1.0, r31   = -1.0;
    private double c11   = -1.0, c21   = -1.0;

    /**
     * Second-half counterparts of the fields above. Every design path derives them from the first
     * half's R2 through the factor 2·gain + 1, or the reverse, and applies the same coefA/coefB
     * equations.
     */
    private double r12   = -1.0, r22   = -1.0, r32   = -1.0;
    private double c12   = -1.0, c22   = -1.0;

    /**
     * Values rounded to the preferred series, or set exactly by the user. getGain, getQ, the
     * frequency getters, sampleResponse and stepResponse all read these fields, not the ideal
     * ones.
     */
    private double r11Std   = -1.0, r21Std   = -1.0, r31Std   = -1.0;
    private double c11Std   = -1.0, c21Std   = -1.0;
    private double r12Std   = -1.0, r22Std   = -1.0, r32Std   = -1.0;
    private double c12Std   = -1.0, c22Std   = -1.0;

    /**
     * gain must be assigned before computeValues runs, because the C1.1/C2.1 ratio and R1.1 are
     * derived from it.
     */
    LowpassTwoPoleMfbDiff(int stage, Pole pole, double gain, double cutoff) {
        super(Topology.LowpassTwoPoleMultipleFeedbackDiff, stage, pole);
        this.gain = gain;
        // bandwidthFactor holds cutoff·coefC. computeValues divides by coefC again to get back
        // the cutoff.
        this.bandwidthFactor = coefC * cutoff;
        // With null series the refining search at the end of computeValues is skipped, because its
        // guard requires both arrays.
        computeValues(null, null, null);
    }

    @Override
    public final boolean isInverting() {
        // Agrees with the negative DC numerator num0 in sampleResponse and with the -getGain()
        // that stepResponse passes on.
        return true;
    }

    @Override
    public final double gainPartner(double x) {
        // Scales by the target gain field, not by the measured getGain().
        return gain * x;
    }

    @Override
    public final double gainError(double x, double q) {
        // Relative deviation of x/q from the target gain. For example, x = 11, q = 5 and gain = 2
        // give (2.2 - 2) / 2 = 0.1.
        return (x / q - gain) / gain;
    }

    /**
     * Ideal design: C2.1 and C1.1 are chosen first, then R2.1, R1.1 and R3.1 are solved. The
     * second half is scaled from R2.1. Everything is rounded to the series, and with both series
     * present searchStageOne refines R3 and the capacitors.
     */
    @Override
    public final void computeValues(double[] capValues, double[] resValues, double[] operationalAmplifierValues) {

        // -----------------------------
        // compute ideal component values
        // -----------------------------
        double norm  = bandwidthFactor / coefC;
        // norm is the cutoff recovered from bandwidthFactor. C2.1 is taken from
        // toleranceStep(norm), and every other part is solved relative to it.
        c21 = toleranceStep(norm);
        // This ratio makes the discriminant below exactly zero apart from rounding, because
        // 4·coefB·C2·(1+gain) then equals coefA²·C1. With gain 1, C1.1 = 8·coefB/coefA² · C2.1.
        c11 = c21 * 4.0 * coefB * (1.0 + gain) / (coefA * coefA);

        // Angular frequency in rad/s. The design equations below are written in terms of it.
        double omegaC = 2.0 * Math.PI * norm;
        // Rounding can leave the discriminant slightly above or below zero. In either branch R2.1
        // comes out at about coefA / (2·omegaC·C2.1), and both forms stay positive.
        double discriminant = coefA * c11 * coefA * c11 - 4.0 * coefB * c11 * c21 * (1.0 + gain);
        double denominator = omegaC * 2.0 * c11 * c21;
        if (discriminant >= 0.0) {
            r21 = Math.abs(coefA * c11 - Math.sqrt(discriminant)) / denominator;
        } else {
            r21 = Math.sqrt(coefA * coefA * c11 * c11 + Math.abs(discriminant)) / denominator;
        }
        // Fixes R2.1/R1.1 = gain. getGain depends on this ratio.
        r11 = r21 / gain;
        // Solves coefB = omegaC²·C1·C2·R2·R3. The natural frequency that getReferenceFreq reports
        // is therefore omegaC/√coefB, divided by 2π.
        r31 = coefB / (omegaC * omegaC * c11 * c21 * r21);

        // The ideal fields keep the unrounded results. Only the *Std copies are snapped to the
        // series.
        c11Std = ESeries.roundNearest(c11, capValues);
        c21Std = ESeries.roundNearest(c21, capValues);
        r11Std = ESeries.roundNearest(r11, resValues);
        r21Std = ESeries.roundNearest(r21, resValues);
        r31Std = ESeries.roundNearest(r31, resValues);

        // -----------------------------
        // second half
        // -----------------------------
        r22 = r21 / (2.0 * gain + 1.0);
        // The second half is scaled down by 2·gain + 1 and keeps the ratio R2/R1 = gain. For
        // example, gain 2 and R2.1 = 10 kΩ give R2.2 = 2 kΩ and R1.2 = 1 kΩ.
        r12 = r22 / gain;
        // The same relation that gave R2.1 from C2.1, solved here for the capacitor. It puts half
        // of coefA into the R2 term of b1.
        c22 = coefA / (omegaC * 2.0 * r22);
        // Solves coefA = omegaC·C2·(R2 + (1+gain)·R3). The bracket is the b1 coefficient that getQ
        // and sampleResponse use, so the second half matches the first half's damping.
        r32 = (coefA / (omegaC * c22) - r22) / (1.0 + gain);
        // Closes the natural-frequency equation coefB = omegaC²·C1·C2·R2·R3 for the second half.
        c12 = coefB / (omegaC * omegaC * c22 * r22 * r32);

        c12Std = ESeries.roundNearest(c12, capValues);
        c22Std = ESeries.roundNearest(c22, capValues);
        r12Std = ESeries.roundNearest(r12, resValues);
        r22Std = ESeries.roundNearest(r22, resValues);
        r32Std = ESeries.roundNearest(r32, resValues);

        // The search needs both series. Without them the rounded values from above are final.
        if (resValues != null && capValues != null) {
            // The first half is rebuilt around the rounded R2.1, so the search starts from a
            // design that agrees with the R2.1 value that will stay fixed.
            double c21x = coefA / (omegaC * 2.0 * r21Std);
            double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + gain);
            double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
            // Each accepted candidate overwrites C1.1, C2.1 and R3.1, plus C1.2, C2.2 and R3.2, in
            // both their ideal and their Std fields.
            searchStageOne(omegaC, c11x, c21x, r31x, resValues, capValues);
        }
    }

    /**
     * Steps <code>R3.1</code> down through the preferred resistor series, rescales the first-half capacitors and the
     * second half to match, and keeps the combination whose Q and -3 dB frequency come closest to the targets.
     */
    private void searchStageOne(double omegaC, double c11n, double c21n, double r31n, double[] resValues, double[] capValues) {
        // Each candidate's f0·rootFactor(q1) is compared against this target value, which is built
        // from the target Q rather than the candidate's Q.
        double cutoffFactor = bandwidthFactor * rootFactor(q);
        // rf1 is the R3 share of b1 = C2·(R2 + R3·(1 + R2/R1)), so b1 = C2·rSum1. Holding rSum1·C2
        // fixed keeps the damping as R3 moves.
        double rf1 = r31n * (1.0 + r21Std / r11Std);
        double rSum1 = r21Std + rf1;
        // The ideal second half is rebuilt around the rounded R2.2 and R1.2, using the measured
        // ratio rp2 instead of 1 + gain.
        double rp2 = 1.0 + r22Std / r12Std;
        double c22X = coefA / (omegaC * 2.0 * r22Std);
        double r32X = (coefA / (omegaC * c22X) - r22Std) / rp2;
        double c12X = coefB / (omegaC * omegaC * c22X * r22Std * r32X);
        // Starting at MAX_VALUE means the first candidate with a finite error is always kept.
        double bestErr = Double.MAX_VALUE;

        // The scan starts at the series entry at or just above 1.2·R3. The code treats a negative
        // search result as -(insertion point) - 1. An insertion point past the last entry wraps to
        // the first entry of the next decade, and decade is multiplied by 10 to match.
        double decade = ESeries.decadeFactor(r31n * 1.2, resValues);
        int index;
        if ((index = ESeries.binarySearch(resValues, r31n * 1.2 / decade)) < 0 && (index = -index - 1) >= resValues.length) {
            index -= resValues.length;
            decade *= 10.0;
        }

        // Candidates continue down to 5% of the ideal R3, so the range spans roughly 1.2× down to
        // 0.05× the ideal value.
        double minR = r31n * 0.05;
        double r31b;
        // Each pass reads the current entry and then steps the index down. Below index 0 it moves
        // to the last entry of the next lower decade; for example, index 0 at decade 1000 becomes
        // the last index at decade 100.
        while ((r31b = resValues[index] * decade) >= minR) {
            if (--index < 0) {
                decade /= 10.0;
                index = resValues.length - 1;
            }
            // gk is the R3 scale. Dividing C2 by k1 = (gk·rf1 + R2)/rSum1 keeps b1 unchanged, and
            // multiplying C1 by k1/gk keeps C1·C2·R3, and so f0, unchanged before rounding.
            double gk = r31b / r31n;
            double k1 = (gk * rf1 + r21Std) / rSum1;
            double c21c = c21n / k1;
            double c11c = c11n * k1 / gk;
            double c21r = ESeries.roundNearest(c21c, capValues);
            double c11r = ESeries.roundNearest(c11c, capValues);

            // The same Q formula as getQ, applied to the rounded capacitors and the candidate R3,
            // which is already a series value.
            double q1 = Math.sqrt(r21Std * r31b * c11r * c21r) / (c21r * (r21Std / r11Std * r31b + r21Std + r31b));
            double f0 = 1.0 / (2.0 * Math.PI * Math.sqrt(r21Std * r31b * c11r * c21r));
            // Relative Q error plus relative error of the -3 dB frequency, with equal weight.
            // Because the test is <=, a later, smaller R3 wins a tie.
            double err = Math.abs(q1 / q - 1.0) + Math.abs(f0 * rootFactor(q1) / cutoffFactor - 1.0);
            if (err <= bestErr) {
                bestErr = err;

                // stage I
                c11 = c11c;
                c21 = c21c;
                c11Std = c11r;
                c21Std = c21r;
                // R3.1 is a series value, so its ideal and its Std field are identical.
                r31 = r31b;
                r31Std = r31b;

                // stage II
                double k2 = (gk * r32X * rp2 + r22Std) / (r22Std + r32X * rp2);
                double c22c = c22X / k2;
                double c12c = c12X * k2 / gk;
                double r32c = r32X * gk;
                double c22r = ESeries.roundNearest(c22c, capValues);
                double c12r = ESeries.roundNearest(c12c, capValues);
                double r32r = ESeries.roundNearest(r32c, resValues);
                c12 = c12c;
                c22 = c22c;
                c12Std = c12r;
                c22Std = c22r;
                r32 = r32c;
                r32Std = r32r;
            }
        }
    }

    /**
     * Steps <code>R3.2</code> down through the preferred resistor series, rescales the second-half capacitors and the
     * first half to match, and keeps the combination whose Q and -3 dB frequency come closest to the targets.
     */
    private void searchStageTwo(double omegaC, double c12n, double c22n, double r32n, double[] resValues, double[] capValues) {
        // Mirror of searchStageOne with the halves swapped. The score, however, still uses the
        // first half's Q and f0, computed from the rounded R3.1 that follows the candidate R3.2.
        double cutoffFactor = bandwidthFactor * rootFactor(q);
        // rf2 is the R3 share of the second half's b1, so b1 = C2.2·rSum2.
        double rf2 = r32n * (1.0 + r22Std / r12Std);
        double rSum2 = r22Std + rf2;
        // The ideal first half is rebuilt around the rounded R2.1 and R1.1, using their measured
        // ratio.
        double rp1 = 1.0 + r21Std / r11Std;
        double c21X = coefA / (omegaC * 2.0 * r21Std);
        double r31X = (coefA / (omegaC * c21X) - r21Std) / rp1;
        double c11X = coefB / (omegaC * omegaC * c21X * r21Std * r31X);
        double bestErr = Double.MAX_VALUE;

        // Same start-point and decade-wrap logic as in searchStageOne, applied to R3.2.
        double decade = ESeries.decadeFactor(r32n * 1.2, resValues);
        int index;
        if ((index = ESeries.binarySearch(resValues, r32n * 1.2 / decade)) < 0 && (index = -index - 1) >= resValues.length) {
            index -= resValues.length;
            decade *= 10.0;
        }

        double minR = r32n * 0.05;
        double r32b;
        while ((r32b = resValues[index] * decade) >= minR) {
            if (--index < 0) {
                decade /= 10.0;
                index = resValues.length - 1;
            }
            // Holding C1·C2·R3 and b1 of the second half while scaling R3.2 by gk, as k1 does in
            // searchStageOne.
            double gk = r32b / r32n;
            double k2 = (gk * rf2 + r22Std) / rSum2;
            double c22c = c22n / k2;
            double c12c = c12n * k2 / gk;
            double c22r = ESeries.roundNearest(c22c, capValues);
            double c12r = ESeries.roundNearest(c12c, capValues);

            // The first half is rescaled by the same gk so both halves move together. Its R3.1 is
            // then rounded, and this rounded value is what the score below measures.
            double k1 = (gk * r31X * rp1 + r21Std) / (r21Std + r31X * rp1);
            double c21c = c21X / k1;
            double c11c = c11X * k1 / gk;
            double r31c = r31X * gk;
            double c21r = ESeries.roundNearest(c21c, capValues);
            double c11r = ESeries.roundNearest(c11c, capValues);
            double r31r = ESeries.roundNearest(r31c, resValues);

            double q1 = Math.sqrt(r21Std * r31r * c11r * c21r) / (c21r * (r21Std / r11Std * r31r + r21Std + r31r));
            double f0 = 1.0 / (2.0 * Math.PI * Math.sqrt(r21Std * r31r * c11r * c21r));
            // Same equal-weight score as in searchStageOne, evaluated on the first half.
            double err = Math.abs(f0 * rootFactor(q1) / cutoffFactor - 1.0) + Math.abs(q1 / q - 1.0);
            if (err <= bestErr) {
                bestErr = err;

                // stage II
                c12 = c12c;
                c22 = c22c;
                c12Std = c12r;
                c22Std = c22r;
                r32 = r32b;
                r32Std = r32b;

                // stage I
                c11 = c11c;
                c21 = c21c;
                c11Std = c11r;
                c21Std = c21r;
                r31 = r31c;
                r31Std = r31r;
            }
        }
    }

    /**
     * Takes <code>R1</code> and <code>R2</code> of both halves from <code>components</code> and recomputes the
     * remaining components.
     */
    @Override
    public final void computeComponentResponse(Component2[] components, double[] capValues, double[] resValues, double[] operationalAmplifierValues) throws FilterException {
        for (Component2 p : components) {
            switch (p.name) {
                case "R1.1" : r11 = p.value; break;
                case "R1.2" : r12 = p.value; break;
                case "R2.1" : r21 = p.value; break;
                case "R2.2" : r22 = p.value; break;
                default     : throw new FilterException(p.name);
            }
        }

        // The entered resistors are treated as built parts, so no rounding is applied.
        r11Std = r11;
        r21Std = r21;
        r12Std = r12;
        r22Std = r22;

        double omegaC = 2.0 * Math.PI * bandwidthFactor / coefC;
        double c21x = coefA / (omegaC * 2.0 * r21);
        // Uses the entered ratio R2.1/R1.1 rather than gain. Since C2.1 = coefA/(2·omegaC·R2.1),
        // this gives R3.1 = R2.1·R1.1/(R1.1+R2.1); for example, 1 kΩ and 2 kΩ give 666.7 Ω.
        double r31x = (coefA / (omegaC * c21x) - r21) / (1.0 + r21Std / r11Std);
        double c11x = coefB / (omegaC * omegaC * c21x * r21 * r31x);

        // With both series, searchStageOne also rewrites the second half's C and R3 fields, so no
        // further work is needed here.
        if (resValues != null && capValues != null) {
            searchStageOne(omegaC, c11x, c21x, r31x, resValues, capValues);
            return;
        }

        // Without a search, both halves get ideal values built from their own entered R1 and R2.
        // The second half is not tied to the first through 2·gain + 1 here.
        c11 = c11x;
        c21 = c21x;
        r31 = r31x;
        double r22x = r22;
        double c22x = coefA / (omegaC * 2.0 * r22x);
        double r32x = (coefA / (omegaC * c22x) - r22x) / (1.0 + r22Std / r12Std);
        c12 = coefB / (omegaC * omegaC * c22x * r22x * r32x);
        c22 = c22x;
        r32 = r32x;
        c11Std = ESeries.roundNearest(c11, capValues);
        c21Std = ESeries.roundNearest(c21, capValues);
        c12Std = ESeries.roundNearest(c12, capValues);
        c22Std = ESeries.roundNearest(c22, capValues);
        r31Std = ESeries.roundNearest(r31, resValues);
        r32Std = ESeries.roundNearest(r32, resValues);
    }

    /**
     * Returns the filter {@link Component2}s as an {@link ArrayList}.
     */
    @Override
    public final ArrayList getParameters() {
        // kinds: 1 = capacitor, 2 = resistor, 4 = op-amp
        ArrayList params = new ArrayList<>();

        params.add(new Component2(this, 1, "C1.1", c11, c11Std));
        params.add(new Component2(this, 1, "C2.1", c21, c21Std));
        params.add(new Component2(this, 2, "R1.1", r11, r11Std));
        params.add(new Component2(this, 2, "R2.1", r21, r21Std));
        params.add(new Component2(this, 2, "R3.1", r31, r31Std));

        params.add(new Component2(this, 1, "C1.2", c12, c12Std));
        params.add(new Component2(this, 1, "C2.2", c22, c22Std));
        params.add(new Component2(this, 2, "R1.2", r12, r12Std));
        params.add(new Component2(this, 2, "R2.2", r22, r22Std));
        params.add(new Component2(this, 2, "R3.2", r32, r32Std));

        // The op-amp entry carries the gain-bandwidth figure from gbwProduct, computed from the
        // target gain and Q rather than from the rounded parts.
        double gbwProduct = gbwProduct(gain, bandwidthFactor, q);
        params.add(new Component2(this, 4, "U1", gbwProduct, gbwProduct));
        params.add(new Component2(this, "Gain", describeSchematicGain()));
        // Both halves' natural frequencies, separated by " / ".
        params.add(new Component2(this, "Freq", Messages.format(Messages.get("FltSchCutoffFreq1"),
                ValueFormat.formatFrequency(getReferenceFreq()) + " / " + ValueFormat.formatFrequency(getStageTwoFreq()))));
        params.add(new Component2(this, "Q", describeQ()));
        // The -3 dB factor comes from the first half's Q and is applied to both halves'
        // frequencies.
        double factor3db = rootFactor(getQ());
        params.add(new Component2(this, "Freq3", Messages.format(Messages.get("FltSchFreq3dB1"),
                ValueFormat.formatFrequency(getReferenceFreq() * factor3db) + " / " + ValueFormat.formatFrequency(getStageTwoFreq() * factor3db))));
        // The first figure is R1.1·rSum/(R2.2 + rSum) with rSum = R1.2 + R2.2; the second is rSum.
        // For example, R1.1 = 1 kΩ, R1.2 = 1 kΩ and R2.2 = 2 kΩ give 600 Ω and 3 kΩ.
        double rSum = r12Std + r22Std;
        params.add(new Component2(this, "Rin", Messages.format(Messages.get("FltSchRin2"),
                ValueFormat.formatResistance(r11Std * rSum / (r22Std + rSum)), ValueFormat.formatResistance(rSum))));
        return params;
    }

    /**
     * Returns the {@link Component2} object specified by <code>name</code>, or <code>null</code> if the name is not recognized.
     */
    @Override
    public final Component2 findComponent(String name) {

        // A new Component2 is built on each call from the current fields; unknown names fall
        // through to null.
        switch(name) {
            case "C1.1": return new Component2(this, 1, name, c11, c11Std);
            case "C2.1": return new Component2(this, 1, name, c21, c21Std);
            case "R1.1": return new Component2(this, 2, name, r11, r11Std);
            case "R2.1": return new Component2(this, 2, name, r21, r21Std);
            case "R3.1": return new Component2(this, 2, name, r31, r31Std);

            case "C1.2": return new Component2(this, 1, name, c12, c12Std);
            case "C2.2": return new Component2(this, 1, name, c22, c22Std);
            case "R1.2": return new Component2(this, 2, name, r12, r12Std);
            case "R2.2": return new Component2(this, 2, name, r22, r22Std);
            case "R3.2": return new Component2(this, 2, name, r32, r32Std);
            // The op-amp entry is derived from the target gain, bandwidthFactor and q, not stored.
            case "U1"  : double gbwProduct =  gbwProduct(gain, bandwidthFactor, q);
                         return new Component2(this, 4, name, gbwProduct, gbwProduct);
        }
        return null;
    }

    /**
     * Returns all filter components that can be calibrated.
     */
    @Override
    public final Component2[] getComponents() {
        // The four resistors that computeComponentResponse accepts, in the same names.
        return new Component2[] { new Component2(this, 2, "R1.1", r11, r11Std), new Component2(this, 2, "R2.1", r21, r21Std),
                             new Component2(this, 2, "R1.2", r12, r12Std), new Component2(this, 2, "R2.2", r22, r22Std) };
    }

    @Override
    public final double getGain() {
        // With R2/R1 = gain in both halves this equals gain. For example, gain 2 gives (1 +
        // 2)·(2/3) = 2.
        return (1.0 + r21Std / r11Std) * (r22Std / (r12Std + r22Std));
    }

    @Override
    public final double getQ() {
        // √(a2)/b1 of the first half only, with a2 = R2·R3·C1·C2 and b1 = C2·(R2 + R3 + R2·R3/R1).
        return Math.sqrt(c11Std * c21Std * r21Std * r31Std) / (c21Std * (r21Std / r11Std * r31Std + r21Std + r31Std));
    }

    /**
     * Computes the filter response between <code>fStart</code> and <code>fEnd</code>; a negative <code>n</code>
     * selects logarithmic spacing.
     */
    @Override
    public final ArrayList sampleResponse(double fStart, double fEnd, int n) {
        // second-order terms of the first half, used for the group delay
        double b1 = c21Std * (r21Std + r31Std + r21Std * r31Std / r11Std);
        // Together with b1, a2 feeds the group delay b1·(1 + ω²a2)/((1 - ω²a2)² + ω²b1²) of the
        // first half's second-order section, multiplied by 1E06.
        double a2 = r21Std * r31Std * c11Std * c21Std;

        // denominator coefficients of the full transfer function
        double den0 = r12Std + r11Std;
        // den0 to den4 are the coefficients of the fourth-order denominator that couples both
        // halves.
        double den1 = den0 * (c12Std * r22Std + c21Std * r31Std + c21Std * r21Std + c22Std * r32Std + c22Std * r22Std)
                + c21Std * r21Std * r31Std + c22Std * r22Std * r32Std;
        double den2 = den0 * (c21Std * (c11Std * r21Std * r31Std + c12Std * ((r31Std + r21Std) * r22Std)
                + c22Std * ((r31Std + r21Std) * r32Std + r22Std * (r31Std + r21Std))) + c22Std * c12Std * r22Std * r32Std)
                + c21Std * (r21Std * (r22Std * (r31Std * (c11Std + c22Std + c12Std) + c22Std * r32Std) + c22Std * r31Std * r32Std)
                + c22Std * r31Std * r32Std * r22Std);
        double den3 = c21Std * (den0 * (c12Std * c11Std * r21Std * r22Std * r31Std + c22Std * c11Std * r21Std * r31Std * r32Std
                + c22Std * c11Std * r21Std * r22Std * r31Std + c22Std * c12Std * r22Std * r31Std * r32Std
                + c22Std * c12Std * r21Std * r22Std * r32Std) + c22Std * r21Std * r22Std * r31Std * r32Std * (c11Std + c12Std));
        double den4 = den0 * r21Std * r22Std * r31Std * r32Std * c22Std * c21Std * c12Std * c11Std;

        // numerator coefficients
        double num0 = -(r21Std + r22Std);
        // At DC the response is num0/den0 = -(R2.1 + R2.2)/(R1.1 + R1.2). With R2 = gain·R1 in
        // both halves this is -gain.
        double num1 = -(r21Std * r22Std * (c11Std + c12Std + c21Std + c22Std) + c21Std * r22Std * r31Std + c22Std * r21Std * r32Std);
        double num2 = r21Std * r22Std * (c21Std * c11Std * r31Std + c22Std * c12Std * r32Std);
        double b1Squared = b1 * b1;

        ArrayList response = new ArrayList<>();
        int logScale = 0;
        double log2 = Math.log(2.0);
        // A negative n selects logarithmic spacing: the endpoints become log2 values, and each
        // point is mapped back through e^(f·ln 2) = 2^f. For example, 10 Hz to 1000 Hz with n = -3
        // puts the middle point at 100 Hz.
        if (n < 0) {
            n = -n;
            logScale = 1;
            fEnd   = Math.log(fEnd) / log2;
            fStart = Math.log(fStart) / log2;
        }
        double step = (fEnd - fStart) / (n - 1);
        for (int i = 0; i < n; i++) {
            double f = i * step + fStart;
            if (logScale != 0)
                f = Math.pow(Math.E, f * log2);
            double w = f * 2.0 * Math.PI;
            double w2 = w * w;
            // The denominator is evaluated at s = jω: even powers form the real part with
            // alternating signs, and odd powers form the imaginary part.
            Complex x = Complex.divide(new Complex(num0 + num2 * w2, num1 * w),
                    new Complex(den0 - den2 * w2 + den4 * w2 * w2, den1 * w - den3 * w * w2));
            double t = w2 * a2;
            double t1 = 1.0 - t;
            response.add(new ResponsePoint(f, x, b1 * (t + 1.0) / (t1 * t1 + w2 * b1Squared) * 1E06));
        }

        // Only the first stage also records the input-impedance magnitude, taken as |den(jω)| /
        // |e(jω)|, where the e-polynomial has constant term 1.
        if (stage == 1) {
            double e1 = c12Std * r22Std + c21Std * (r31Std + r21Std) + c22Std * (r32Std + r22Std);
            double e2 = c22Std * c12Std * r22Std * r32Std + c21Std * (r31Std * (c11Std * r21Std + c22Std * r32Std
                    + r22Std * (c12Std + c22Std)) + r21Std * (c12Std * r22Std + c22Std * (r32Std + r22Std)));
            double e3 = c21Std * (r31Std * (c11Std * r21Std * (c12Std * r22Std + c22Std * (r32Std + r22Std))
                    + c22Std * c12Std * r22Std * r32Std) + c22Std * c12Std * r21Std * r22Std * r32Std);
            double e4 = c22Std * c21Std * c12Std * c11Std * r21Std * r22Std * r31Std * r32Std;
            for (ResponsePoint fp : (ArrayList<ResponsePoint>) response) {
                double w = fp.frequency * 2.0 * Math.PI;
                double w2 = w * w;
                double w3 = w2 * w;
                double w4 = w2 * w2;
                fp.inputImpedance = Complex.divide(new Complex(den0 - den2 * w2 + den4 * w4, den1 * w - den3 * w3),
                        new Complex(1.0 - e2 * w2 + e4 * w4, e1 * w - e3 * w3)).abs();
            }
            return response;
        }
        return response;
    }

    /**
     * Samples the second-order response given by the first half's gain and coefficients.
     */
    @Override
    public final ArrayList stepResponse(double f) {
        double b1 = c21Std * (r21Std + r31Std + r21Std * r31Std / r11Std);
        double a2 = r21Std * r31Std * c11Std * c21Std;
        // The gain is negated because the stage inverts. a2 and b1 describe the first half only.
        return sweepSecondOrder(f, -getGain(), a2, b1);
    }

    /**
     * Returns description items for the filter.
     */
    @Override
    public final ArrayList getInfoItems() {
        ArrayList info = super.getInfoItems();
        // Shows bandwidthFactor, which the constructor set to coefC·cutoff.
        info.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(bandwidthFactor)));

        return info;
    }

    @Override
    public final ArrayList buildSchematic() {
        return SchematicElement.buildLowpassTwoPoleMultipleFeedbackDiff();
    }

    /**
     * Collects preferred-value resistor pairs whose ratio matches the gain within <code>tolerance</code> percent,
     * optionally with a given sum.
     */
    @Override
    public final ArrayList findGainPairs(double tolerance, double targetSum, double[] resSeries) {
        ArrayList triplets = new ArrayList<>(0);

        // Zero or negative gain yields an empty list.
        if (gain <= 0.0)
            return triplets;

        // v is 2·gain + 1; the second half's resistors are the first half's divided by it.
        double v = 2.0 * gain + 1.0;

        double[] resistors1 = new double[2];
        double[] resistors2 = new double[2];
        double[] resistors3 = new double[2];
        // Without a target sum the series is scanned in its base decade. Otherwise it is scanned
        // in the decade of the target sum.
        double decade = targetSum <= 0.0 ? 1.0 : ESeries.decadeFactor(targetSum, resSeries);
        // The tolerance is in percent; for example, 1 becomes 0.01.
        double maxError = tolerance * 0.01;
        for (double seriesValue : resSeries) {

            double val1 = seriesValue * decade;
            // Keeps the lower resistor below the target sum by dropping one decade when needed.
            if (targetSum > 0.0 && val1 >= targetSum)
                val1 *= 0.1;

            // nearestNeighbours fills resistors1 and returns a count. The do-while loops then read
            // the entries from that count down to index 0.
            int size1 = ESeries.nearestNeighbours(val1 * gain, resSeries, resistors1);
            do {
                size1--;
                double val1B = resistors1[size1];
                double gainError1;
                // A first-half pair is kept only if its sum is within tolerance of targetSum (when
                // one is given) and its ratio is within tolerance of gain.
                if ((targetSum <= 0.0 || Math.abs((val1B + val1 - targetSum) / targetSum) <= maxError)
                        && Math.abs(gainError1 = (val1B / val1 - gain) / gain) <= maxError) {
                    // For each kept pair, the second half's lower resistor is sought near val1/v
                    // and its partner near gain·val2. For example, gain 2 and val1 = 1 kΩ search
                    // near 200 Ω and then near 400 Ω.
                    int size2 = ESeries.nearestNeighbours(val1 / v, resSeries, resistors2);
                    do {
                        size2--;
                        double val2 = resistors2[size2];
                        int size3 = ESeries.nearestNeighbours(gain * val2, resSeries, resistors3);
                        do {
                            size3--;
                            double b = resistors3[size3];
                            double gainError2 = (b / val2 - gain) / gain;
                            if (Math.abs(gainError2) <= maxError) {
                                // Entries are added two at a time: the second-half pair first,
                                // then the first-half pair that led to it.
                                triplets.add(new Triplet(b, val2, gainError2));
                                triplets.add(new Triplet(val1B, val1, gainError1));
                            }
                        } while (size3 > 0);
                    } while (size2 > 0);
                }
            } while (size1 > 0);
        }

        return triplets;
    }

    /**
     * Returns the natural frequency of the first half.
     */
    @Override
    final double getReferenceFreq() {
        // Uses the rounded values, so it reflects the parts as built, not the target.
        return 1.0 / (2.0 * Math.PI * Math.sqrt(r21Std * r31Std * c11Std * c21Std));
    }

    /**
     * Returns the natural frequency of the second half.
     */
    private double getStageTwoFreq() {
        return 1.0 / (2.0 * Math.PI * Math.sqrt(r22Std * r32Std * c12Std * c22Std));
    }

    /**
     * Directly assigns the value of <code>v</code> to the {@link Component2} specified by <code>name</code>.
     */
    @Override
    public final void setParam(final String name, double v) {
        // Non-positive values and unknown names are ignored. Only the named part changes, in both
        // its ideal and its Std field, and nothing else is recomputed.
        if (v > 0.0) {
            switch(name) {
                case "C1.1": c11 = v; c11Std = v; break;
                case "C2.1": c21 = v; c21Std = v; break;
                case "R1.1": r11 = v; r11Std = v; break;
                case "R2.1": r21 = v; r21Std = v; break;
                case "R3.1": r31 = v; r31Std = v; break;

                case "C1.2": c12 = v; c12Std = v; break;
                case "C2.2": c22 = v; c22Std = v; break;
                case "R1.2": r12 = v; r12Std = v; break;
                case "R2.2": r22 = v; r22Std = v; break;
                case "R3.2": r32 = v; r32Std = v; break;
            }
        }
    }

    /**
     * Sets the component named <code>name</code> to <code>f</code> and recomputes the other components of both
     * halves to keep cutoff and Q.
     */
    @Override
    public final void computeParamResponse(String name, double f, double[] capValues, double[] resValues, double[] operationalAmplifierValues) throws FilterException {

        double omegaC = 2.0 * Math.PI * bandwidthFactor / coefC;

        switch(name) {

            case "C1.1" : {
                double c21x = coefA / (omegaC * 2.0 * r21Std);
                // Because C2 = coefA/(2·omegaC·R2), this reduces to R3 = R2·R1/(R1 + R2), the
                // parallel value of R1 and R2.
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double ratio = f / (coefB / (omegaC * omegaC * c21x * r21Std * r31x));
                // ratio is the requested C1 over the design C1. kx keeps b1 = C2·(R2 + (1 +
                // R2/R1)·R3) unchanged after C2 becomes C2·kx/ratio and R3 becomes R3/kx. A C1
                // small enough to make kx non-positive would need a negative R3.
                double kx = ratio + r31x * (ratio - 1.0) * (1.0 / r21Std + 1.0 / r11Std);
                if (kx <= 0.0)
                    throw new FilterException(Messages.get("ExValTooSmall"));

                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                double c12x = coefB / (omegaC * omegaC * c22x * r22Std * r32x);
                // The second half is scaled by the same ratio with its own ky, so both halves keep
                // equal Q and frequency.
                double ky = ratio + r32x * (ratio - 1.0) * (1.0 / r22Std + 1.0 / r12Std);
                if (ky <= 0.0)
                    throw new FilterException(Messages.get("ExValTooSmall"));

                // C1·C2·R3 is unchanged: ratio·C1 · C2·kx/ratio · R3/kx.
                c21 = c21x * kx / ratio;
                r31 = r31x / kx;
                c11 = f;
                c22 = c22x * ky / ratio;
                r32 = r32x / ky;
                c12 = ratio * c12x;
                break;
            }

            case "C1.2" : {
                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                // Mirror of the C1.1 case with the halves swapped.
                double ratio = f / (coefB / (omegaC * omegaC * c22x * r22Std * r32x));
                double kx = ratio + r32x * (ratio - 1.0) * (1.0 / r22Std + 1.0 / r12Std);
                if (kx <= 0.0)
                    throw new FilterException(Messages.get("ExValTooSmall"));

                double c21x = coefA / (omegaC * 2.0 * r21Std);
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
                double ky = ratio + r31x * (ratio - 1.0) * (1.0 / r21Std + 1.0 / r11Std);
                if (ky <= 0.0)
                    throw new FilterException(Messages.get("ExValTooSmall"));

                c22 = c22x * kx / ratio;
                r32 = r32x / kx;
                c12 = f;
                c21 = c21x * ky / ratio;
                r31 = r31x / ky;
                c11 = ratio * c11x;
                break;
            }

            case "C2.1" : {
                double c21x = coefA / (omegaC * 2.0 * r21Std);
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
                // ratio is the design C2 over the requested C2. kx scales R3 up and C1 down to
                // hold b1 and C1·C2·R3. Too large a C2 makes ratio small enough that kx is
                // non-positive.
                double ratio = c21x / f;
                double kx = (r21Std * ratio - r21Std) / ((1.0 + r21Std / r11Std) * r31x) + ratio;
                if (kx <= 0.0)
                    throw new FilterException(Messages.get("ExValTooBig"));

                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                double c12x = coefB / (omegaC * omegaC * c22x * r22Std * r32x);
                double ky = (r22Std * ratio - r22Std) / ((1.0 + r22Std / r12Std) * r32x) + ratio;
                if (ky <= 0.0)
                    throw new FilterException(Messages.get("ExValTooBig"));

                r31 = r31x * kx;
                c11 = c11x * ratio / kx;
                c21 = f;
                r32 = r32x * ky;
                c12 = c12x * ratio / ky;
                c22 = c22x / ratio;
                break;
            }

            case "C2.2" : {
                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                double c12x = coefB / (omegaC * omegaC * c22x * r22Std * r32x);
                // Mirror of the C2.1 case with the halves swapped.
                double ratio = c22x / f;
                double kx = (r22Std * ratio - r22Std) / ((1.0 + r22Std / r12Std) * r32x) + ratio;
                if (kx <= 0.0)
                    throw new FilterException(Messages.get("ExValTooBig"));

                double c21x = coefA / (omegaC * 2.0 * r21Std);
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
                double ky = (r21Std * ratio - r21Std) / ((1.0 + r21Std / r11Std) * r31x) + ratio;
                if (ky <= 0.0)
                    throw new FilterException(Messages.get("ExValTooBig"));

                r32 = r32x * kx;
                c12 = c12x * ratio / kx;
                c22 = f;
                r31 = r31x * ky;
                c11 = c11x * ratio / ky;
                c21 = c21x / ratio;
                break;
            }

            case "R1.1" : r11 = f;

                          // R2.1 is set to gain·R1.1 and the whole design is then redone with the
                          // same equations as computeValues.
                          r21 = r11 * gain;
                          c21 = coefA / (omegaC * 2.0 * r21);
                          r31 = (coefA / (omegaC * c21) - r21) / (1.0 + gain);
                          c11 = coefB / (omegaC * omegaC * c21 * r21 * r31);

                          r22 = r21 / (2.0 * gain + 1.0);
                          r12 = r22 / gain;
                          c22 = coefA / (omegaC * 2.0 * r22);
                          r32 = (coefA / (omegaC * c22) - r22) / (1.0 + gain);
                          c12 = coefB / (omegaC * omegaC * c22 * r22 * r32);

                          if (resValues != null && capValues != null) {
                              // The entered R1.1 stays exact. The other R1/R2 values are rounded,
                              // and searchStageOne then chooses R3 and the capacitors of both
                              // halves.
                              r11Std = r11;
                              r12Std = ESeries.roundNearest(r12, resValues);
                              r21Std = ESeries.roundNearest(r21, resValues);
                              r22Std = ESeries.roundNearest(r22, resValues);
                              searchStageOne(omegaC, c11, c21, r31, resValues, capValues);
                              return;
                          }
                          break;

            case "R1.2" : r12 = f;

                          r22 = r12 * gain;
                          c22 = coefA / (omegaC * 2.0 * r22);
                          r32 = (coefA / (omegaC * c22) - r22) / (1.0 + gain);
                          c12 = coefB / (omegaC * omegaC * c22 * r22 * r32);

                          // The first half is derived from the second by the factor 2·gain + 1,
                          // the reverse of computeValues.
                          r21 = r22 * (2.0 * gain + 1.0);
                          r11 = r21 / gain;
                          c21 = coefA / (omegaC * 2.0 * r21);
                          r31 = (coefA / (omegaC * c21) - r21) / (1.0 + gain);
                          c11 = coefB / (omegaC * omegaC * c21 * r21 * r31);

                          if (resValues != null && capValues != null) {
                              r11Std = ESeries.roundNearest(r11, resValues);
                              r12Std = r12;
                              r21Std = ESeries.roundNearest(r21, resValues);
                              r22Std = ESeries.roundNearest(r22, resValues);
                              // searchStageTwo is used because the fixed part lies in the second
                              // half, so R3.2 is the resistor being stepped.
                              searchStageTwo(omegaC, c12, c22, r32, resValues, capValues);
                              return;
                          }
                          break;

            case "R2.1" : r21 = f;

                          r11 = r21 / gain;
                          c21 = coefA / (omegaC * 2.0 * r21);
                          r31 = (coefA / (omegaC * c21) - r21) / (1.0 + gain);
                          c11 = coefB / (omegaC * omegaC * c21 * r21 * r31);

                          r22 = r21 / (2.0 * gain + 1.0);
                          r12 = r22 / gain;
                          c22 = coefA / (omegaC * 2.0 * r22);
                          r32 = (coefA / (omegaC * c22) - r22) / (1.0 + gain);
                          c12 = coefB / (omegaC * omegaC * c22 * r22 * r32);

                          if (resValues != null && capValues != null) {
                              r11Std = ESeries.roundNearest(r11, resValues);
                              r12Std = ESeries.roundNearest(r12, resValues);
                              // The entered R2.1 stays exact and the other R1/R2 values are
                              // rounded before the search.
                              r21Std = r21;
                              r22Std = ESeries.roundNearest(r22, resValues);
                              searchStageOne(omegaC, c11, c21, r31, resValues, capValues);
                              return;
                          }
                          break;

            case "R2.2" : r22 = f;

                          r12 = r22 / gain;
                          c22 = coefA / (omegaC * 2.0 * r22);
                          r32 = (coefA / (omegaC * c22) - r22) / (1.0 + gain);
                          c12 = coefB / (omegaC * omegaC * c22 * r22 * r32);

                          r21 = r22 * (2.0 * gain + 1.0);
                          r11 = r21 / gain;
                          c21 = coefA / (omegaC * 2.0 * r21);
                          r31 = (coefA / (omegaC * c21) - r21) / (1.0 + gain);
                          c11 = coefB / (omegaC * omegaC * c21 * r21 * r31);

                          if (resValues != null && capValues != null) {
                              r11Std = ESeries.roundNearest(r11, resValues);
                              r12Std = ESeries.roundNearest(r12, resValues);
                              r21Std = ESeries.roundNearest(r21, resValues);
                              // The entered R2.2 stays exact and the other R1/R2 values are
                              // rounded before the search.
                              r22Std = r22;
                              searchStageTwo(omegaC, c12, c22, r32, resValues, capValues);
                              return;
                          }
                          break;

            case "R3.1" : {
                double c21x = coefA / (omegaC * 2.0 * r21Std);
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
                double ratio = f / r31x;
                // kx is the k1 formula of searchStageOne with gk = ratio. R3x is positive here, so
                // kx is positive for any positive f and no exception is needed.
                double kx = (ratio * r31x * (1.0 + r21Std / r11Std) + r21Std) / (r31x + r21Std + r31x * r21Std / r11Std);
                c21 = c21x / kx;
                c11 = c11x * kx / ratio;
                r31 = f;

                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                double c12x = coefB / (omegaC * omegaC * c22x * r22Std * r32x);
                // The second half's R3 is scaled by the same ratio, and ky holds its b1.
                double ky = (ratio * r32x * (1.0 + r22Std / r12Std) + r22Std) / (r32x + r22Std + r32x * r22Std / r12Std);
                c22 = c22x / ky;
                c12 = c12x * ky / ratio;
                r32 = ratio * r32x;
                break;
            }

            case "R3.2" : {
                double c22x = coefA / (omegaC * 2.0 * r22Std);
                double r32x = (coefA / (omegaC * c22x) - r22Std) / (1.0 + r22Std / r12Std);
                double c12x = coefB / (omegaC * omegaC * c22x * r22Std * r32x);
                double ratio = f / r32x;
                double kx = (ratio * r32x * (1.0 + r22Std / r12Std) + r22Std) / (r32x + r22Std + r32x * r22Std / r12Std);
                c22 = c22x / kx;
                c12 = c12x * kx / ratio;
                r32 = f;

                double c21x = coefA / (omegaC * 2.0 * r21Std);
                double r31x = (coefA / (omegaC * c21x) - r21Std) / (1.0 + r21Std / r11Std);
                double c11x = coefB / (omegaC * omegaC * c21x * r21Std * r31x);
                double ky = (ratio * r31x * (1.0 + r21Std / r11Std) + r21Std) / (r31x + r21Std + r31x * r21Std / r11Std);
                c21 = c21x / ky;
                c11 = c11x * ky / ratio;
                r31 = ratio * r31x;
                break;
            }

            // Unknown names trigger a full redesign and return before the rounding block, so
            // nothing stays fixed.
            default       : computeValues(null, null, null);
                            return;
        }

        // the assigned component keeps its exact value, all others are rounded to the series
        c11Std = name.equals("C1.1") ? c11 : ESeries.roundNearest(c11, capValues);
        c21Std = name.equals("C2.1") ? c21 : ESeries.roundNearest(c21, capValues);
        c12Std = name.equals("C1.2") ? c12 : ESeries.roundNearest(c12, capValues);
        c22Std = name.equals("C2.2") ? c22 : ESeries.roundNearest(c22, capValues);

        r11Std = name.equals("R1.1") ? r11 : ESeries.roundNearest(r11, resValues);
        r21Std = name.equals("R2.1") ? r21 : ESeries.roundNearest(r21, resValues);
        r31Std = name.equals("R3.1") ? r31 : ESeries.roundNearest(r31, resValues);
        r12Std = name.equals("R1.2") ? r12 : ESeries.roundNearest(r12, resValues);
        r22Std = name.equals("R2.2") ? r22 : ESeries.roundNearest(r22, resValues);
        r32Std = name.equals("R3.2") ? r32 : ESeries.roundNearest(r32, resValues);
    }

    /**
     * Returns <code>SummaryInfo</code> items.
     */
    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList summaryInfo = super.getSummaryInfo();
        // fc is the first half's frequency and fc1 the second's. Both are shown, but the -3 dB and
        // peak entries below are derived from fc only.
        double fc = getReferenceFreq();
        double fc1 = getStageTwoFreq();
        summaryInfo.add(new LabeledValue(Messages.get("FltCutoffFreq"), ValueFormat.formatFrequency(fc) + " / " + ValueFormat.formatFrequency(fc1)));

        // The first half's Q alone selects which entries follow.
        double q = getQ();
        // The -3 dB entry appears only for positive Q. Overshoot appears only above Q 0.5, and the
        // peaking entries only above INV_SQRT2.
        if (q > 0.0) {
            summaryInfo.add(new LabeledValue(Messages.get("FltFreq3dB"), ValueFormat.formatFrequency(fc * rootFactor(q))));

            if (q > 0.5) {
                if (q > INV_SQRT2) {
                    // beta, the peaking scale from scaleForQ, is shown both as a ratio and in
                    // decibels.
                    double beta = scaleForQ(q);
                    String inputDesc = Messages.format("FltBetaParam2", ValueFormat.formatGeneral(beta), ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)));
                    summaryInfo.add(new LabeledValue(Messages.get("FltBeta"), inputDesc));

                    // The gain is multiplied by beta and shown the same two ways.
                    double gainBeta = getGain() * beta;
                    inputDesc = Messages.format("FltGainParam2", ValueFormat.formatGeneral(gainBeta), ValueFormat.formatGeneral(ValueFormat.toDecibels(gainBeta)));
                    summaryInfo.add(new LabeledValue(Messages.get("FltGainBeta"), inputDesc));

                    summaryInfo.add(new LabeledValue(Messages.get("FltPeakFreq"), ValueFormat.formatFrequency(fc * peakFrequencyRatio(q))));
                }
                summaryInfo.add(new LabeledValue(Messages.get("FltOvershoot"), ValueFormat.formatPercent(overshootPercent(q))));
            }
        }

        double rSum = r12Std + r22Std;
        // The same input-resistance pair that getParameters reports, from the rounded resistors.
        summaryInfo.add(new LabeledValue(Messages.get("FltRin"), ValueFormat.formatResistance(r11Std * rSum / (r22Std + rSum)) + " / " + ValueFormat.formatResistance(rSum)));

        return summaryInfo;
    }
} // LowpassTwoPoleMfbDiff
