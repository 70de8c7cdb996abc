/*
 * Sizes and analyses a two-pole Sallen-Key lowpass stage. computeValues derives R1, R2, C1, C2 and
 * an optional gain divider (R3/R4) from the inherited q with the gain and bandwidthFactor fields,
 * searching E-series tables for the pick with the smallest summed relative error when both tables
 * are given. computeParamResponse and computeComponentResponse fix one or more caller values and
 * re-derive the rest around them. Every component has an ideal field and a shadow field, and all
 * analysis methods (getGain, getQ, getReferenceFreq, sampleResponse, stepResponse, getSummaryInfo)
 * read only the shadows. The gain field picks one of three circuits: a plain follower at exactly
 * one, an R3/R4 feedback divider above one, and an R1/R3 input divider below one.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/**
 * Gain thresholds at one and two run through every method. Exactly one means no divider, above one
 * adds R3/R4, below one adds R3 against R1. Two or more also weighs an equal-capacitor design
 * against the equal-resistor one.
 */
final class LowpassTwoPoleSallenKey extends FilterStage {
    private static final long serialVersionUID = 6772990111147304378L;

    // ---- Component2 values ----
    // Sallen-Key core (R1, R2, C1, C2) and an optional gain-setting
    // resistor divider (R3, R4); the shadow values are the E-series picks.
    private double resistor1;
    private double resistor2;
    /**
     * Stays -1 when the gain is exactly one, which keeps R3 out of getParameters.
     */
    private double resistor3;
    /**
     * computeValues sets this to 0 rather than -1 for gains of one or less, so getParameters still
     * lists R4 with a zero value.
     */
    private double resistor4;
    private double capacitor1;
    private double capacitor2;
    /**
     * Shadows hold the values the analysis uses: the E-series rounding of the ideal field, or the
     * exact value when a caller sets a component directly.
     */
    private double resistor1Shadow;
    private double resistor2Shadow;
    private double resistor3Shadow;
    private double resistor4Shadow;
    private double capacitor1Shadow;
    private double capacitor2Shadow;

    // ---- Constructor ----
    LowpassTwoPoleSallenKey(
            int     stage,
            Pole pole,
            double  gain,
            double  freq) {

        // q, coefA, coefB and coefC used in this class are inherited fields that it reads but
        // never assigns.
        super(Topology.LowpassTwoPoleSallenKey, stage, pole);

        // -1 marks a value not yet set. With no tables passed, the constructor's computeValues
        // skips every E-series search.
        this.resistor1 = -1;
        this.resistor2 = -1;
        this.resistor3 = -1;
        this.resistor4 = -1;
        this.capacitor1 = -1;
        this.capacitor2 = -1;
        this.resistor1Shadow = -1;
        this.resistor2Shadow = -1;
        this.resistor3Shadow = -1;
        this.resistor4Shadow = -1;
        this.capacitor1Shadow = -1;
        this.capacitor2Shadow = -1;
        // gain must be set before computeValues runs, because every branch there tests it.
        this.gain = gain;

        // The stage cutoff is the requested frequency scaled by coefC, e.g. 1000 with coefC 1.2
        // gives 1200. Every angular value below is 2 pi times this.
        this.bandwidthFactor = freq * this.coefC;

        // Actual computation
        this.computeValues(null, null, null);
    }

    // ===== Structural query methods =====

    @Override
    public final boolean isInverting() {
        // Gain is produced either by 1 + R4/R3 feedback or by a passive R3/(R1 + R3) divider,
        // neither of which changes sign.
        return false;
    }

    // Divider resistor R4 (gain above one) or R3 (gain below one) for the given resistor
    @Override
    public final double gainPartner(
            double frequency) {

        // computeValues passes R3 = 1000 here. Above one the result is R4 = (gain - 1) * R, e.g.
        // gain 3 gives 2000 so that 1 + R4/R3 = 3. Below one it is the R3 that makes R3/(R1 + R3)
        // = gain for R1 = R, e.g. gain 0.5 gives 1000. At exactly one it returns zero.
        return (this.gain < 1.0 ?
            this.gain * frequency / (1 - this.gain) :
            (this.gain - 1) * frequency);
    }

    // Relative gain error of a divider pair
    @Override
    public final double gainError(
            double capG,
            double capW0) {

        // Above one, capG acts as R4 and capW0 as R3, so 1 + capG/capW0 is compared with the gain.
        // Below one, capG/(capW0 + capG) is the divider ratio. Example: gain 3 with 2200 and 1000
        // gives (2.2 + 1 - 3)/3 = 0.067.
        return (this.gain < 1.0 ?
            (capG / (capW0 + capG) - this.gain) / this.gain :
            (capG / capW0 + 1 - this.gain) / this.gain);
    }

    // ===== Response computation =====

    @Override
    public final void computeValues(
            double[] capEseries,
            double[] resEseries,
            double[] indEseries) {

        double capW0;
        double capW0Prime;
        double dblR;
        double dblC;

        // Resistors R3/R4 in the feedback path
        this.resistor3 = -1;
        this.resistor3Shadow = -1;
        // Zero, not -1, is what gains of one or less keep, so the R4 entry of getParameters
        // survives with value zero.
        this.resistor4 = 0;
        this.resistor4Shadow = 0;

        // A gain of exactly one skips both divider branches and keeps R3 at -1.
        if (this.gain > 1.0) {

            // The feedback divider starts from R3 = 1 kOhm, and R4 follows from gainPartner, e.g.
            // gain 2.5 gives 1500.
            this.resistor3 = 1000;
            this.resistor3Shadow = 1000;
            this.resistor4 = this.gainPartner(1000);
            // The shadow is taken even when resEseries is null, as on the constructor's call. The
            // pair search below runs only with a table.
            this.resistor4Shadow = ESeries.roundNearest(this.resistor4, resEseries);

            if (resEseries != null) {

                // The list must hold at least two entries. Entry 0 supplies the ideal pair and
                // entry 1 the series pair, with each Triplet's second used as R3 and its first as
                // R4.
                ArrayList list = this.findBestGainPairs(
                    1000,
                    resEseries);

                this.resistor3 = ((Triplet) list.get(0)).second;
                this.resistor4 = ((Triplet) list.get(0)).first;
                this.resistor3Shadow = ((Triplet) list.get(1)).second;
                this.resistor4Shadow = ((Triplet) list.get(1)).first;
            }
        }

        // Angular cutoff frequency
        capW0 = 2 * Math.PI * this.bandwidthFactor;
        // w0 squared enters every C2 and R1 formula through R1 R2 C1 C2 = 1 / w0^2.
        capW0Prime = capW0 * capW0;

        // Rough estimate with R1 = R2 = 1 kOhm
        this.resistor1 = 1000;
        this.resistor2 = 1000;
        // With equal resistors and unity gain, C1 = 1 / (2 q w0 R) yields the requested Q.
        // Example: q 0.7071 at 1 kHz gives 1.125e-4, so C1 = 112.5 nF for R = 1 kOhm.
        dblC = 1.0 / (2 * this.q * capW0);
        if (this.gain > 1.0) {
            // Above one, the positive feedback raises Q, so C1 is enlarged by (1 + sqrt(1 + 8
            // (gain - 1) q^2)) / 2. At gain 1 this factor would be exactly one.
            dblC *= ((1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / 2);
        }
        this.capacitor1 = dblC / 1000;
        // C2 completes R1 R2 C1 C2 = 1 / w0^2. In the 1 kHz, q 0.7071 example it is 225 nF, twice
        // C1.
        this.capacitor2 = 1.0 / (capW0Prime * 1000 * 1000 * this.capacitor1);

        // These rough values and their roundings are the final result whenever either table is
        // null, apart from the divider branch at the end.
        this.resistor2Shadow = this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
        this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
        this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);

        if (resEseries != null &&
            capEseries != null) {

            // Determine decade factor and index after 1 kOhm
            double capDecadeR = ESeries.decadeFactor(1000, resEseries);
            // insertionIndex places 1 kOhm within the normalised decade. An index equal to the
            // length means it lies past the last entry, and the correction below then starts at
            // entry 0 of the next decade.
            int intIndexR = ESeries.insertionIndex(1000 / capDecadeR, resEseries);

            // Recognize end of decade and start looking at next level
            if (intIndexR >= resEseries.length) {

                intIndexR -= resEseries.length;
                capDecadeR *= 10;
            }

            double bstR3Shadow = 0;
            double bstR1Shadow = 0;
            double bstR3 = 0;
            double bstR1 = 0;
            double bstR = 0;
            double bstC2Shadow = 0;
            double bstC1Shadow = 0;
            double bstC2 = 0;
            double bstC1 = 0;

            // Ratio between the ideal R3 and R for gains below one
            double dblR3Ratio = 1.0 + this.gain / (1.0 - this.gain);
            // Starting at the largest double guarantees the first combination is taken. Because
            // the comparison below is strict, ties keep the earliest candidate, which is the
            // smallest R.
            double bstErrSum = Double.MAX_VALUE;
            // nearestNeighbours fills these two-slot arrays, and its return value bounds the loop
            // index into them.
            double[] capBstC1 = new double[2];
            double[] capBstC2 = new double[2];

            // R1 = R2 = R runs through the E-series up to 10 kOhm
            while ((dblR = resEseries[intIndexR] * capDecadeR) < 10000) {

                // For gains of one or more these error terms stay zero, since R1 = R2 = R is
                // itself a series value.
                double dblErrQ = 0;
                double dblR3X = 0;
                double dblR3 = 0;
                double dblR1X = 0;
                double dblR1 = 0;

                // Resistor R3 in the divider
                if (this.gain < 1.0) {

                    // Ideal value for R3 and its nearest E-series value
                    dblR3X = dblR3Ratio * dblR;
                    // R1 below comes from this rounded R3, not the ideal one, so R1 || R3 equals R
                    // exactly before R1 is rounded. R3 must exceed R, and dblR3Ratio above one ensures
                    // this for a gain between zero and one.
                    dblR3 = ESeries.roundNearest(dblR3X, resEseries);

                    // Ideal R1 so that R1 || R3 = R, and its nearest E-series value
                    dblR1X = dblR * dblR3 / (dblR3 - dblR);
                    // Example: gain 0.5 and R = 1200 give R3X = 2400. If 2400 is a series value,
                    // R1X = 1200 * 2400 / 1200 = 2400, and both error terms are zero when 2400
                    // rounds to itself.
                    dblR1 = ESeries.roundNearest(dblR1X, resEseries);

                    // Tolerance of R1 and R3
                    dblErrQ = Math.abs(dblR1 / dblR1X - 1) +
                        Math.abs(dblR3 / dblR3X - 1);
                }

                // Ideal values for C1 and C2
                double dblC1X = dblC / dblR;
                // C2X keeps R^2 C1X C2X = 1 / w0^2 for every R, so candidates for one R differ
                // only in how C1 and C2 round.
                double dblC2X = 1.0 / (capW0Prime * dblR * dblR * dblC1X);

                // Each capacitor gets up to two series neighbours, and the nested loops try every
                // pairing, at most four per R.
                int intC1 = ESeries.nearestNeighbours(
                    dblC1X,
                    capEseries,
                    capBstC1);
                int intCountC2 = ESeries.nearestNeighbours(
                    dblC2X,
                    capEseries,
                    capBstC2);

                // Do a full search for all combinations of C1 and C2
                do {
                    // Pre-decrementing turns the count into the top index, so the loop visits
                    // count - 1 down to 0 and needs a count of at least one.
                    intC1--;
                    double dblC1 = capBstC1[intC1];
                    int intC2 = intCountC2;
                    do {
                        intC2--;
                        double dblC2 = capBstC2[intC2];

                        // Sum of the relative deviations of the components
                        double dblErrSum = dblErrQ + Math.abs(dblC1 / dblC1X - 1) +
                            Math.abs(dblC2 / dblC2X - 1);

                        // Has a better solution than a previous one been found?
                        if (dblErrSum < bstErrSum) {

                            // Ideal values are stored beside the picks so that the ideal fields
                            // report the unrounded design for the winning R.
                            bstErrSum = dblErrSum;
                            bstR = dblR;
                            bstR1 = dblR1X;
                            bstR1Shadow = dblR1;
                            bstR3 = dblR3X;
                            bstR3Shadow = dblR3;
                            bstC1 = dblC1X;
                            bstC1Shadow = dblC1;
                            bstC2 = dblC2X;
                            bstC2Shadow = dblC2;
                        }
                    } while (intC2 > 0);
                } while (intC1 > 0);

                intIndexR++;
                // Passing the last entry restarts at entry 0 with the decade factor times ten, so
                // the loop stops at the first value of 10 kOhm or more.
                if (intIndexR >= resEseries.length) {

                    capDecadeR *= 10;
                    intIndexR = 0;
                }
            }

            // Store best values
            this.capacitor1 = bstC1;
            this.capacitor1Shadow = bstC1Shadow;
            this.capacitor2 = bstC2;
            this.capacitor2Shadow = bstC2Shadow;
            // For gains of one or more, R1 = R2 = R is a series value, so the ideal and shadow
            // fields coincide.
            this.resistor1Shadow = bstR;
            this.resistor2Shadow = bstR;
            this.resistor1 = bstR;
            this.resistor2 = bstR;
            // Below one, R2 stays R while R1 and R3 form the input divider whose parallel value
            // equals R before rounding.
            if (this.gain < 1.0) {

                this.resistor1 = bstR1;
                this.resistor1Shadow = bstR1Shadow;
                this.resistor3 = bstR3;
                this.resistor3Shadow = bstR3Shadow;
            }

            // Below a gain of two, the equal-resistor result is final.
            if (this.gain < 2.0) {

                return;
            }

            // From a gain of two on, also try C1 = C2 = C with different resistors
            double capRef = this.toleranceStep(this.bandwidthFactor);
            // dblC1F is the product R2 * C of the equal-capacitor design and is divided by each
            // candidate C. Example: gain 2, q 0.7071 at 1 kHz gives 1/(q w0) = 2.251e-4, so C = 10
            // nF yields R2 = 22.5 kOhm and R1 = 11.25 kOhm.
            double dblC1F = 1.0 / (2 * this.q * capW0) * (1 + Math.sqrt((1 + (4 * (this.gain - 2) * this.q * this.q))));
            // The search covers one capacitor decade, starting at capRef's position in the series
            // and stopping before capLimit, ten times capRef.
            double capDecadeC = ESeries.decadeFactor(capRef, capEseries);
            int intIndexC = ESeries.insertionIndex(capRef / capDecadeC, capEseries);

            // Recognize end of decade and start looking at next level
            if (intIndexC >= capEseries.length) {

                intIndexC -= capEseries.length;
                capDecadeC *= 10;
            }

            double capLimit = capRef * 10;
            double bstC = 0;
            double bstR2ShadowT = 0;
            double bstR1ShadowT = 0;
            double bstR2T = 0;
            double bstR1T = 0;
            // Same strict-improvement rule as the first search, so ties keep the smallest C.
            double bstErrSumT = Double.MAX_VALUE;
            double[] resBstR1 = new double[2];
            double[] resBstR2 = new double[2];
            double capC;

            while ((capC = capEseries[intIndexC] * capDecadeC) < capLimit) {

                // Ideal values for R2 and R1
                double dblR2X = dblC1F / capC;
                // R1X completes R1 R2 C^2 = 1 / w0^2. C is an exact series value here, so only the
                // two resistors contribute error.
                double dblR1X = 1.0 / (capW0Prime * capC * capC * dblR2X);

                // As with the capacitors, up to two neighbours each give at most four resistor
                // pairs per C.
                int intR1 = ESeries.nearestNeighbours(
                    dblR1X,
                    resEseries,
                    resBstR1);
                int intCountR2 = ESeries.nearestNeighbours(
                    dblR2X,
                    resEseries,
                    resBstR2);

                do {
                    intR1--;
                    double dblR1 = resBstR1[intR1];
                    int intR2 = intCountR2;
                    do {
                        intR2--;
                        double dblR2 = resBstR2[intR2];

                        // Calculate total tolerance
                        double dblErrSumT = Math.abs(dblR1 / dblR1X - 1) +
                            Math.abs(dblR2 / dblR2X - 1);

                        // Has a better solution than a previous one been found?
                        if (dblErrSumT < bstErrSumT) {

                            bstErrSumT = dblErrSumT;
                            bstC = capC;
                            bstR1ShadowT = dblR1;
                            bstR1T = dblR1X;
                            bstR2ShadowT = dblR2;
                            bstR2T = dblR2X;
                        }
                    } while (intR2 > 0);
                } while (intR1 > 0);

                intIndexC++;
                // Same decade wrap as the resistor loop, bounded by capLimit instead of 10 kOhm.
                if (intIndexC >= capEseries.length) {

                    capDecadeC *= 10;
                    intIndexC = 0;
                }
            }

            // Keep the equal capacitor solution if it is at least as good
            if (bstErrSumT <= bstErrSum) {

                // R3 and R4 keep the values from the feedback-divider step, because this search
                // never changes them.
                this.resistor1 = bstR1T;
                this.resistor1Shadow = bstR1ShadowT;
                this.resistor2 = bstR2T;
                this.resistor2Shadow = bstR2ShadowT;
                this.capacitor1Shadow = bstC;
                this.capacitor2Shadow = bstC;
                this.capacitor1 = bstC;
                this.capacitor2 = bstC;
            }
        }
            // Without E-series, a gain below one gets its divider from R = 1 kOhm
        else if (this.gain < 1.0) {

            // Reached whenever either table is null. R1 is computed from the rounded R3 so that R1
            // || R3 matches the 1 kOhm R2 used for the capacitors. Example: gain 0.5 gives R3 =
            // 2000 and, if it rounds to 2000, R1 = 2000.
            this.resistor3 = 1000 / (1 - this.gain);
            this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
            this.resistor1 = 1000 * this.resistor3Shadow / (this.resistor3Shadow - 1000);
            this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
        }
    }

    /**
     * Applies caller values exactly, with ideal and shadow equal, for the names getComponents
     * lists (R1, R3, R4). Any other name throws FilterException carrying that name after earlier
     * entries were already applied. Only a gain below one then recomputes R2 and the capacitors;
     * otherwise they keep their previous values.
     */
    @Override
    public final void computeComponentResponse(
            Component2[] components,
            double[] capEseries,
            double[] resEseries,
            double[] indEseries)
            throws FilterException {

        double capW0;

        for (Component2 param : components) {

            switch (param.name) {

                case "R1":
                    this.resistor1 = param.value;
                    this.resistor1Shadow = this.resistor1;
                    break;

                case "R3":
                    this.resistor3 = param.value;
                    this.resistor3Shadow = this.resistor3;
                    break;

                case "R4":
                    this.resistor4 = param.value;
                    this.resistor4Shadow = this.resistor4;
                    break;

                default:
                    throw new FilterException(param.name);
            }
        }

        // Only the divider variant derives R2 and the capacitors here
        if (this.gain < 1.0) {

            // Angular cutoff frequency
            capW0 = 2 * Math.PI * this.bandwidthFactor;

            // R1 and R3 in parallel are series resistor R2
            this.resistor2 = this.resistor1 * this.resistor3 / (this.resistor1 + this.resistor3);
            // R2 uses the exact R1 and R3, so rounding it is the only source of deviation before
            // the capacitors are derived.
            this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);

            // Calculation of the capacitances
            this.capacitor1 = (1.0 / (2 * this.q * capW0)) / this.resistor2;
            // C1 uses the unity-gain formula 1 / (2 q w0 R2), and C2 again satisfies R2^2 C1 C2 =
            // 1 / w0^2.
            this.capacitor2 = (1.0 / (capW0 * capW0 * this.resistor2 * this.resistor2 * this.capacitor1));

            // Actual E-series capacitances
            this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
            this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);
        }
    }

    /**
     * Fixes one named component at nominal, setting both ideal and shadow, and re-derives the
     * others around it. Gains of two or more build an equal-capacitor design and keep the
     * equal-resistor alternative only when its summed error against the target coefficients is
     * strictly lower. Below two, only the equal-resistor design is used. R3 and R4 act only on
     * their divider, and unknown names rerun computeValues.
     */
    @Override
    public final void computeParamResponse(
            String parameter,
            double nominal,
            double[] capEseries,
            double[] resEseries,
            double[] indEseries) {

        // Same angular frequency as computeValues, written in the other order.
        double capW0 = this.bandwidthFactor * (2 * Math.PI);

        switch (parameter) {

            case "C1": {

                this.capacitor1 = nominal;
                this.capacitor1Shadow = nominal;

                if (this.gain >= 2.0) {

                    // Equal capacitor design scaled to the given C1
                    double capRef = this.toleranceStep(this.bandwidthFactor);
                    // R2Norm and R1Norm are the equal-capacitor resistances for C = capRef.
                    // Impedance scaling divides each resistance by the factor that turns capRef
                    // into nominal, which keeps every RC product and therefore w0 and Q.
                    double dblR2Norm = 1.0 / (2 * this.q * capW0) * (1 + Math.sqrt((1 + (4 * (this.gain - 2) * this.q * this.q)))) / capRef;
                    double dblR1Norm = 1.0 / (capW0 * capW0 * capRef * capRef * dblR2Norm);
                    // Example: capRef 10 nF and nominal 22 nF give a scale of 2.2, so an R2Norm of
                    // 22.5 kOhm becomes 10.2 kOhm.
                    double dblScale = nominal / capRef;
                    this.capacitor2 = nominal;
                    this.capacitor2Shadow = nominal;
                    this.resistor1 = dblR1Norm / dblScale;
                    this.resistor2 = dblR2Norm / dblScale;
                    this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);

                    // Deviation from the target denominator coefficients
                    double dblTargetB2 = this.coefB / (capW0 * capW0);
                    double dblTargetB1 = this.coefA / capW0;
                    // A candidate's b1 is C1 (R1 + R2) - R1 C2 R4/R3 and its b2 is R1 R2 C1 C2,
                    // here with C1 = C2 = nominal and rounded resistors. The current R4 and R3
                    // shadows supply the gain term, and both coefficients enter as relative
                    // deviations.
                    double dblErr = Math.abs(nominal * (this.resistor1Shadow + this.resistor2Shadow - this.resistor1Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(this.resistor1Shadow * this.resistor2Shadow * nominal * nominal / dblTargetB2 - 1.0);

                    // Consider the alternative solution with R1 = R2
                    double dblAltC1 = (1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / (4 * this.q * capW0) / 1000;
                    double dblAltC2 = 1.0 / (capW0 * capW0 * 1000 * 1000 * dblAltC1);
                    // dblAltC1 is computeValues' rough equal-resistor C1 for 1 kOhm. Scaling it to
                    // nominal divides R and multiplies C2 by the same factor.
                    double dblAltScale = nominal / dblAltC1;
                    double dblAltR = 1000 / dblAltScale;
                    double dblAltC2Scaled = dblAltC2 * dblAltScale;
                    double dblAltC2Shadow = ESeries.roundNearest(dblAltC2Scaled, capEseries);
                    double dblAltRShadow = ESeries.roundNearest(dblAltR, resEseries);

                    // The comparison is strict, so a tie keeps the equal-capacitor result.
                    if (Math.abs((nominal * (dblAltRShadow + dblAltRShadow) - dblAltRShadow * dblAltC2Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(dblAltRShadow * dblAltRShadow * nominal * dblAltC2Shadow / dblTargetB2 - 1.0) < dblErr) {

                        this.capacitor2 = dblAltC2Scaled;
                        this.capacitor2Shadow = dblAltC2Shadow;
                        this.resistor1 = dblAltR;
                        this.resistor2 = dblAltR;
                        this.resistor1Shadow = dblAltRShadow;
                        this.resistor2Shadow = dblAltRShadow;
                    }
                } else {

                    // Below two, the rough 1 kOhm equal-resistor design is scaled so that C1
                    // equals nominal. Example: nominal 100 nF, q 0.7071, 1 kHz, gain 1 give C1Ref
                    // 112.5 nF, scale 0.889, R1 = R2 = 1125 Ohm and C2 = 200 nF.
                    double dblCap3 = (1.0 / (2 * this.q * capW0));
                    if (this.gain > 1.0) {

                        dblCap3 *= ((1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / 2);
                    }
                    double dblC1Ref = dblCap3 / 1000;
                    double dblC2Ref = 1.0 / (capW0 * capW0 * 1000 * 1000 * dblC1Ref);
                    double dblScale = nominal / dblC1Ref;
                    this.resistor2 = this.resistor1 = 1000 / dblScale;
                    this.capacitor2 = dblC2Ref * dblScale;
                    this.resistor2Shadow = this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);

                    if (this.gain < 1.0) {

                        // Gain set by resistor network
                        this.resistor3 = this.resistor1 / (1 - this.gain);
                        // R3 = R / (1 - gain) and R1 = R R3 / (R3 - R) keep R1 || R3 equal to R2.
                        // Example: gain 0.5 with R = 1125 gives R3 = R1 = 2250. Unlike
                        // computeValues, this uses the unrounded R3.
                        this.resistor1 = this.resistor1 * this.resistor3 / (this.resistor3 - this.resistor1);
                        this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                        this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
                    }
                }

                break;
            }

            case "C2": {

                // Mirrors the C1 case, with the roles of the two capacitors swapped.
                this.capacitor2 = nominal;
                this.capacitor2Shadow = nominal;

                if (this.gain >= 2.0) {

                    // Equal capacitor design scaled to the given C2
                    double capRef = this.toleranceStep(this.bandwidthFactor);
                    double dblR2Norm = 1.0 / (2 * this.q * capW0) * (1 + Math.sqrt((1 + (4 * (this.gain - 2) * this.q * this.q)))) / capRef;
                    double dblR1Norm = 1.0 / (capW0 * capW0 * capRef * capRef * dblR2Norm);
                    double dblScale = nominal / capRef;
                    this.capacitor1 = nominal;
                    this.capacitor1Shadow = nominal;
                    this.resistor1 = dblR1Norm / dblScale;
                    this.resistor2 = dblR2Norm / dblScale;
                    this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);

                    // Deviation from the target denominator coefficients
                    double dblTargetB2 = this.coefB / (capW0 * capW0);
                    double dblTargetB1 = this.coefA / capW0;
                    double dblErr = Math.abs((nominal * (this.resistor1Shadow + this.resistor2Shadow) - this.resistor1Shadow * nominal * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(this.resistor1Shadow * this.resistor2Shadow * nominal * nominal / dblTargetB2 - 1.0);

                    // Consider the alternative solution with R1 = R2
                    double dblAltC1 = (1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / (4 * this.q * capW0) / 1000;
                    // The scale is nominal over computeValues' C2 for 1 kOhm, so C1 is multiplied
                    // and R divided by it.
                    double dblAltScale = nominal / (1.0 / (capW0 * capW0 * 1000 * 1000 * dblAltC1));
                    double dblAltR = 1000 / dblAltScale;
                    double dblAltC1Scaled = dblAltC1 * dblAltScale;
                    // The alternative's error below swaps the capacitor roles of the C1 case: the
                    // rounded C1 multiplies R1 + R2, and nominal C2 multiplies the gain term.
                    double dblAltC1Shadow = ESeries.roundNearest(dblAltC1Scaled, capEseries);
                    double dblAltRShadow = ESeries.roundNearest(dblAltR, resEseries);

                    if (Math.abs((dblAltC1Shadow * (dblAltRShadow + dblAltRShadow) - dblAltRShadow * nominal * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(dblAltRShadow * dblAltRShadow * nominal * dblAltC1Shadow / dblTargetB2 - 1.0) < dblErr) {

                        this.capacitor1 = dblAltC1Scaled;
                        this.capacitor1Shadow = dblAltC1Shadow;
                        this.resistor1 = dblAltR;
                        this.resistor2 = dblAltR;
                        this.resistor1Shadow = dblAltRShadow;
                        this.resistor2Shadow = dblAltRShadow;
                    }
                } else {

                    double dblCap3 = (1.0 / (2 * this.q * capW0));
                    if (this.gain > 1.0) {

                        dblCap3 *= ((1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / 2);
                    }
                    double dblC1Ref = dblCap3 / 1000;
                    // Same scaling as the alternative above, here used directly for gains below
                    // two.
                    double dblScale = nominal / (1.0 / (capW0 * capW0 * 1000 * 1000 * dblC1Ref));
                    this.resistor2 = this.resistor1 = 1000 / dblScale;
                    this.capacitor1 = dblC1Ref * dblScale;
                    this.resistor2Shadow = this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);

                    if (this.gain < 1.0) {

                        // Gain set by resistor network
                        this.resistor3 = this.resistor1 / (1 - this.gain);
                        this.resistor1 = this.resistor1 * this.resistor3 / (this.resistor3 - this.resistor1);
                        this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                        this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
                    }
                }

                break;
            }

            case "R1": {

                this.resistor1 = nominal;
                this.resistor1Shadow = nominal;

                if (this.gain >= 2.0) {

                    // Equal capacitor design scaled to the given R1
                    double capRef = this.toleranceStep(this.bandwidthFactor);
                    double dblR2Norm = 1.0 / (2 * this.q * capW0) * (1 + Math.sqrt((1 + (4 * (this.gain - 2) * this.q * this.q)))) / capRef;
                    // This scale multiplies resistances and divides capacitance, giving R1 =
                    // nominal, R2 = R2Norm * scale and C1 = C2 = capRef / scale.
                    double dblScale = nominal / (1.0 / (capW0 * capW0 * capRef * capRef * dblR2Norm));
                    this.capacitor1 = this.capacitor2 = capRef / dblScale;
                    this.resistor2 = dblR2Norm * dblScale;
                    this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);
                    this.capacitor2Shadow = this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);

                    // Deviation from the target denominator coefficients
                    double dblTargetB2 = this.coefB / (capW0 * capW0);
                    double dblTargetB1 = this.coefA / capW0;
                    // Same two-coefficient error as in the C1 case, with the rounded common
                    // capacitor for both C1 and C2.
                    double dblErr = Math.abs((this.capacitor1Shadow * (nominal + this.resistor2Shadow) - nominal * this.capacitor1Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(nominal * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor1Shadow / dblTargetB2 - 1.0);

                    // Consider the alternative solution with R2 = R1
                    double dblAltC1 = (1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / (4 * this.q * capW0) / nominal;
                    // The R2 = R1 = nominal alternative computes C1 and C2 directly for that
                    // resistance rather than scaling the 1 kOhm design.
                    double dblAltC2 = 1.0 / (capW0 * capW0 * nominal * nominal * dblAltC1);
                    double dblAltC1Shadow = ESeries.roundNearest(dblAltC1, capEseries);
                    double dblAltC2Shadow = ESeries.roundNearest(dblAltC2, capEseries);

                    if (Math.abs((dblAltC1Shadow * (nominal + nominal) - nominal * dblAltC2Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(nominal * nominal * dblAltC1Shadow * dblAltC2Shadow / dblTargetB2 - 1.0) < dblErr) {

                        // When this alternative wins, R2 is overwritten to equal R1 and both
                        // capacitors are replaced.
                        this.resistor2 = nominal;
                        this.resistor2Shadow = nominal;
                        this.capacitor1 = dblAltC1;
                        this.capacitor1Shadow = dblAltC1Shadow;
                        this.capacitor2 = dblAltC2;
                        this.capacitor2Shadow = dblAltC2Shadow;
                    }
                }
                    // Below a gain of two R2 equals R1
                else {

                    this.resistor2 = nominal;
                    this.resistor2Shadow = nominal;
                    // dblCap3 first holds R1 for the divider step and is then reused for the C1 *
                    // R product.
                    double dblCap3 = nominal;

                    if (this.gain < 1.0) {

                        // Gain set by resistor network
                        this.resistor3 = this.gain * dblCap3 / (1.0 - this.gain);
                        // R3 = g R1 / (1 - g) makes R3/(R1 + R3) = g, and R2 = R1 || R3 = g R1.
                        // Example: gain 0.5 with R1 2000 gives R3 = 2000 and R2 = 1000. R1 itself
                        // stays at nominal.
                        this.resistor2 = dblCap3 * this.resistor3 / (dblCap3 + this.resistor3);
                        this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);
                        this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
                    }

                    dblCap3 = (1.0 / (2 * this.q * capW0));
                    if (this.gain > 1.0) {

                        dblCap3 *= ((1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / 2);
                    }
                    // The capacitors use the unrounded R2 with the same C1 * R product as
                    // computeValues' rough estimate.
                    this.capacitor1 = dblCap3 / this.resistor2;
                    this.capacitor2 = 1.0 / (capW0 * capW0 * this.resistor2 * this.resistor2 * this.capacitor1);

                    // Actual E-series capacitances
                    this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
                    this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);
                }

                break;
            }

            case "R2": {

                this.resistor2 = nominal;
                this.resistor2Shadow = nominal;

                if (this.gain >= 2.0) {

                    // Equal capacitor design scaled to the given R2
                    double capRef = this.toleranceStep(this.bandwidthFactor);
                    double dblR2Norm = 1.0 / (2 * this.q * capW0) * (1 + Math.sqrt((1 + (4 * (this.gain - 2) * this.q * this.q)))) / capRef;
                    double dblR1Norm = 1.0 / (capW0 * capW0 * capRef * capRef * dblR2Norm);
                    // Scaling against R2Norm makes R2 equal nominal. Capacitance is divided and R1
                    // multiplied by the factor.
                    double dblScale = nominal / dblR2Norm;
                    this.capacitor1 = this.capacitor2 = capRef / dblScale;
                    this.resistor1 = dblR1Norm * dblScale;
                    this.capacitor2Shadow = this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
                    this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);

                    // Deviation from the target denominator coefficients
                    double dblTargetB2 = this.coefB / (capW0 * capW0);
                    double dblTargetB1 = this.coefA / capW0;
                    double dblErr = Math.abs((this.capacitor1Shadow * (this.resistor1Shadow + nominal) - this.resistor1Shadow * this.capacitor1Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(this.resistor1Shadow * nominal * this.capacitor1Shadow * this.capacitor1Shadow / dblTargetB2 - 1.0);

                    // Consider the alternative solution with R1 = R2
                    double dblAltC1 = (1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / (4 * this.q * capW0) / nominal;
                    double dblAltC2 = 1.0 / (capW0 * capW0 * nominal * nominal * dblAltC1);
                    double dblAltC1Shadow = ESeries.roundNearest(dblAltC1, capEseries);
                    double dblAltC2Shadow = ESeries.roundNearest(dblAltC2, capEseries);

                    if (Math.abs((dblAltC1Shadow * (nominal + nominal) - nominal * dblAltC2Shadow * this.resistor4Shadow / this.resistor3Shadow) / dblTargetB1 - 1.0)
                        + Math.abs(nominal * nominal * dblAltC1Shadow * dblAltC2Shadow / dblTargetB2 - 1.0) < dblErr) {

                        // When this alternative wins, R1 is overwritten to equal R2.
                        this.resistor1 = nominal;
                        this.resistor1Shadow = nominal;
                        this.capacitor1 = dblAltC1;
                        this.capacitor1Shadow = dblAltC1Shadow;
                        this.capacitor2 = dblAltC2;
                        this.capacitor2Shadow = dblAltC2Shadow;
                    }
                } else {

                    this.resistor1 = nominal;
                    this.resistor1Shadow = nominal;
                    if (this.gain < 1.0) {

                        this.resistor3 = nominal / (1 - this.gain);
                        this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
                        // For a divider, R3 = R2 / (1 - gain) is rounded first and R1 is taken
                        // from the rounded R3, so R1 || R3 stays R2, as in computeValues'
                        // table-free branch.
                        this.resistor1 = nominal * this.resistor3Shadow / (this.resistor3Shadow - nominal);
                        this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    }
                    double dblCap3 = (1.0 / (2 * this.q * capW0));
                    if (this.gain > 1.0) {

                        dblCap3 *= ((1 + Math.sqrt((1 + (8 * (this.gain - 1) * this.q * this.q)))) / 2);
                    }
                    // The capacitors follow from R2 = nominal, independent of the divider.
                    this.capacitor1 = dblCap3 / this.resistor2;
                    this.capacitor2 = 1.0 / (capW0 * capW0 * this.resistor2 * this.resistor2 * this.capacitor1);

                    this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
                    this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);
                }

                break;
            }

            // At a gain of exactly one neither branch runs, and R3 is left unchanged.
            case "R3":

                if (this.gain > 1.0) {

                    // Only the R4 partner is re-derived, e.g. R3 1000 with gain 2.5 gives R4 =
                    // 1500. R1, R2 and the capacitors keep their values.
                    this.resistor3 = nominal;
                    this.resistor3Shadow = nominal;
                    this.resistor4 = this.resistor3 * (this.gain - 1);
                    this.resistor4Shadow = ESeries.roundNearest(this.resistor4, resEseries);
                }
                if (this.gain < 1.0) {

                    this.resistor3 = nominal;
                    this.resistor3Shadow = nominal;
                    // R1 = R3/g - R3 gives R3/(R1 + R3) = g, e.g. R3 2000 with gain 0.5 gives R1 =
                    // 2000. R2 is then the parallel value of the rounded pair, and the capacitors
                    // follow as in the unity-gain case.
                    this.resistor1 = this.resistor3 / this.gain - this.resistor3;
                    this.resistor1Shadow = ESeries.roundNearest(this.resistor1, resEseries);
                    this.resistor2 = this.resistor3Shadow * this.resistor1Shadow /
                        (this.resistor3Shadow + this.resistor1Shadow);

                    // Calculation of the capacitances
                    this.capacitor1 = (1.0 / (2 * this.q * capW0)) / this.resistor2;
                    this.capacitor2 = 1.0 / (capW0 * capW0 * this.resistor2 * this.resistor2 * this.capacitor1);

                    // Actual E-series resistances
                    this.resistor2Shadow = ESeries.roundNearest(this.resistor2, resEseries);

                    // Actual E-series capacitances
                    this.capacitor1Shadow = ESeries.roundNearest(this.capacitor1, capEseries);
                    this.capacitor2Shadow = ESeries.roundNearest(this.capacitor2, capEseries);
                }

                break;

            case "R4":

                if (this.gain > 1.0) {

                    this.resistor4 = nominal;
                    this.resistor4Shadow = nominal;
                    // R3 = R4 / (gain - 1). For gains of one or less, an R4 request changes
                    // nothing.
                    this.resistor3 = this.resistor4 / (this.gain - 1);
                    this.resistor3Shadow = ESeries.roundNearest(this.resistor3, resEseries);
                }

                break;

            default:

                // Unknown parameter: recompute all values
                this.computeValues(
                    capEseries,
                    resEseries,
                    indEseries);
        }
    }

    // ===== Parameter contact methods =====

    @Override
    public final ArrayList getParameters() {
        ArrayList result;
        double gbw;

        // R3 is listed only when positive, and R4 whenever it is zero or more. The integer tags
        // are 1 for the capacitors, 2 for the resistors and 4 for U1.
        result = new ArrayList();

        result.add(new Component2(
            this,
            1,
            "C1",
            this.capacitor1,
            this.capacitor1Shadow));

        result.add(new Component2(
            this,
            1,
            "C2",
            this.capacitor2,
            this.capacitor2Shadow));

        result.add(new Component2(
            this,
            2,
            "R1",
            this.resistor1,
            this.resistor1Shadow));

        result.add(new Component2(
            this,
            2,
            "R2",
            this.resistor2,
            this.resistor2Shadow));
        if (this.resistor3 > 0) {

            result.add(new Component2(
                this,
                2,
                "R3",
                this.resistor3,
                this.resistor3Shadow));
        }
        if (this.resistor4 >= 0) {

            result.add(new Component2(
                this,
                2,
                "R4",
                this.resistor4,
                this.resistor4Shadow));
        }

        // The U1 entry carries gbwProduct for the gain field, bandwidthFactor and q as both its
        // ideal and its shadow value.
        gbw = gbwProduct(
            this.gain,
            this.bandwidthFactor,
            this.q);
        result.add(new Component2(
            this,
            4,
            "U1",
            gbw,
            gbw));

        // The last four entries use the three-argument Component2 form, with text from the
        // base-class describe methods.
        result.add(new Component2(
            this,
            "Gain",
            this.describeSchematicGain()));

        result.add(new Component2(
            this,
            "Freq",
            this.describeCutoff()));

        result.add(new Component2(
            this,
            "Q",
            this.describeQ()));

        result.add(new Component2(
            this,
            "Freq3",
            this.describeFreq3dB()));

        return result;
    }

    @Override
    public final Component2 findComponent(
            String parameter) {

        // The op-amp entry is computed on demand
        switch (parameter) {

            // U1 is rebuilt from gbwProduct on every lookup. The regular names below return R3 and
            // R4 even when they hold -1 or 0, unlike getParameters, and unknown names give null.
            case "U1":
                double gbw;
                gbw = gbwProduct(
                    this.gain,
                    this.bandwidthFactor,
                    this.q);
                return (new Component2(
                    this,
                    4,
                    parameter,
                    gbw,
                    gbw));
        }

        // Normal string matching for the regular components
        switch (parameter) {

            case "R1":
                return (new Component2(
                    this,
                    2,
                    parameter,
                    this.resistor1,
                    this.resistor1Shadow));

            case "R2":
                return (new Component2(
                    this,
                    2,
                    parameter,
                    this.resistor2,
                    this.resistor2Shadow));

            case "R3":
                return (new Component2(
                    this,
                    2,
                    parameter,
                    this.resistor3,
                    this.resistor3Shadow));

            case "R4":
                return (new Component2(
                    this,
                    2,
                    parameter,
                    this.resistor4,
                    this.resistor4Shadow));

            case "C1":
                return (new Component2(
                    this,
                    1,
                    parameter,
                    this.capacitor1,
                    this.capacitor1Shadow));

            case "C2":
                return (new Component2(
                    this,
                    1,
                    parameter,
                    this.capacitor2,
                    this.capacitor2Shadow));

            default:
                return null;
        }
    }

    // ===== Parameter value access methods =====

    @Override
    public final Component2[] getComponents() {
        // Lists exactly the names computeComponentResponse accepts for each variant: R3 and R4
        // above one, R1 and R3 below one, and none at exactly one.
        if (this.gain > 1.0) {

            return new Component2[]{

                new Component2(
                    this,
                    2,
                    "R3",
                    this.resistor3,
                    this.resistor3Shadow),

                new Component2(
                    this,
                    2,
                    "R4",
                    this.resistor4,
                    this.resistor4Shadow)};

        } else if (this.gain < 1.0) {

            return new Component2[]{

                new Component2(
                    this,
                    2,
                    "R1",
                    this.resistor1,
                    this.resistor1Shadow),

                new Component2(
                    this,
                    2,
                    "R3",
                    this.resistor3,
                    this.resistor3Shadow)};

        } else {

            return new Component2[0];
        }
    }

    @Override
    public final double getGain() {
        // The gain field picks the formula, but the result comes from the shadows. Example: R3
        // 1000 and R4 1500 give 2.5. A gain of exactly one returns 1.0 without reading any
        // resistor.
        if (this.gain > 1.0) {

            // Non-inverting amplifier with divider R3/R4
            return 1.0 + this.resistor4Shadow / this.resistor3Shadow;
        }
        if (this.gain < 1.0) {

            // Input divider R1/R3
            return this.resistor3Shadow / (this.resistor1Shadow + this.resistor3Shadow);
        }

        return 1.0;
    }

    @Override
    public final double getQ() {

        double dblDenom;
        double dblResR;

        if (this.gain > 1.0) {

            // The denominator is b1 = C1 (R1 + R2) - R1 C2 (K - 1). If it is zero or negative, the
            // poles are not in the left half-plane, and Q = 0 is returned so that getSummaryInfo
            // reports the stage as unstable.
            dblDenom = (this.resistor1Shadow + this.resistor2Shadow) * this.capacitor1Shadow -
                this.resistor1Shadow * this.capacitor2Shadow * (this.resistor4Shadow / this.resistor3Shadow);
            if (dblDenom <= 0.0) {

                return 0.0;
            }

            return Math.sqrt(this.resistor1Shadow * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor2Shadow) / dblDenom;
        } else {

            // Without positive feedback, b1 is (R + R2) C1, where R is R1 or R1 || R3. Example: R
            // = R2 = 1000, C1 112.5 nF and C2 225 nF give 1.591e-4 / 2.25e-4 = 0.707.
            dblResR = this.resistor1Shadow;
            if (this.gain < 1.0) {

                dblResR = dblResR * this.resistor3Shadow / (dblResR + this.resistor3Shadow);
            }

            return Math.sqrt(dblResR * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor2Shadow) /
                ((dblResR + this.resistor2Shadow) * this.capacitor1Shadow);
        }
    }

    // ===== Response access methods =====

    @Override
    public final ArrayList sampleResponse(
            double frequencyStart,
            double frequencyEnd,
            int sampleCount) {

        ArrayList result;
        double dblResR;
        double dblDenom;
        double dblNum;
        double capA;
        double capB;
        double capC;
        // Here the divider test uses the realised gain from getGain rather than the gain field.
        double dblGain = this.getGain();

        dblResR = this.resistor1Shadow;
        if (dblGain < 1.0) {

            dblResR = dblResR * this.resistor3Shadow / (dblResR + this.resistor3Shadow);
        }

        // Denominator coefficients
        dblDenom = this.capacitor1Shadow * (dblResR + this.resistor2Shadow) + ((1 - (dblGain < 1.0 ? 1.0 : dblGain)) * dblResR * this.capacitor2Shadow);
        dblNum = dblResR * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor2Shadow;

        result = this.sweepLogRlc(
            frequencyStart,
            frequencyEnd,
            sampleCount,
            dblGain,
            dblNum,
            dblDenom);

        // Only stage 1 gets the second pass that sets inputImpedance on each point.
        if (this.stage != 1) {

            return result;
        }

        if (dblGain < 1.0) {

            // A and B are the second- and first-order terms of the ratio's lower complex value,
            // and the ratio is scaled by R1 + R3. At zero frequency both complex values equal 1,
            // so the magnitude starts at R1 + R3.
            capA = this.resistor2Shadow * this.resistor3Shadow * this.capacitor2Shadow * this.capacitor1Shadow;
            capB = this.capacitor1Shadow * (this.resistor3Shadow + this.resistor2Shadow);
            capC = this.resistor1Shadow + this.resistor3Shadow;

            for (ResponsePoint point : (ArrayList<ResponsePoint>) result) {

                // Each point's own frequency, converted to radians per second.
                double dblW = point.frequency * (2 * Math.PI);
                double dblW2 = dblW * dblW;

                point.inputImpedance = capC * Complex.divide(
                    new Complex(
                        1 - dblNum * dblW2,
                        dblDenom * dblW),
                    new Complex(
                        1 - capA * dblW2,
                        capB * dblW)).abs();
            }
        } else {

            // With feedback, the impedance is the magnitude of (1 - b2 w^2 + j b1 w) / (A w^2 + j
            // B w), where A = -C1 C2 R2 and B = C1 - C2 (K - 1).
            capA = -(this.capacitor2Shadow * this.capacitor1Shadow * this.resistor2Shadow);
            capB = this.capacitor1Shadow - this.capacitor2Shadow * (dblGain - 1);

            for (ResponsePoint point : (ArrayList<ResponsePoint>) result) {

                double dblW = point.frequency * (2 * Math.PI);
                double dblW2 = dblW * dblW;

                point.inputImpedance = Complex.divide(
                    new Complex(
                        1 - dblNum * dblW2,
                        dblDenom * dblW),
                    new Complex(
                        capA * dblW2,
                        capB * dblW)).abs();
            }
        }

        return result;
    }

    @Override
    public final ArrayList stepResponse(
            double frequency) {

        double dblResR;
        double dblGain;
        double dblDenom;
        double dblNum;

        dblResR = this.resistor1Shadow;
        dblGain = this.getGain();
        if (dblGain < 1.0) {

            dblResR = dblResR * this.resistor3Shadow / (dblResR + this.resistor3Shadow);
        }
        // Same b1 as sampleResponse, with the (1 - 1.0) factor zeroing the feedback term for a
        // divider. sweepSecondOrder receives frequency, gain, b2 and b1.
        dblDenom = this.capacitor1Shadow * (dblResR + this.resistor2Shadow) +
            (dblGain < 1.0 ? (1 - 1.0) * dblResR * this.capacitor2Shadow : (1 - dblGain) * dblResR * this.capacitor2Shadow);
        dblNum = dblResR * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor2Shadow;

        return this.sweepSecondOrder(
            frequency,
            dblGain,
            dblNum,
            dblDenom);
    }

    // ===== Information methods =====

    @Override
    public final ArrayList getInfoItems() {
        ArrayList elements;

        // This adds the design cutoff bandwidthFactor, while getSummaryInfo reports the cutoff
        // realised by the shadow values.
        elements = super.getInfoItems();
        elements.add(new LabeledValue(
            Messages.getString("FltCutoffFreq"),
            ValueFormat.formatFrequency(this.bandwidthFactor)));
        return elements;
    }

    @Override
    public final ArrayList buildSchematic() {

        // The drawing is chosen by the gain field with the same thresholds as getComponents.
        if (this.gain > 1.0) {

            return SchematicElement.buildLowpassTwoPoleSallenKeyWithGain();
        }
        if (this.gain < 1.0) {

            return SchematicElement.buildLowpassTwoPoleSallenKeyWithDivider();
        }

        return SchematicElement.buildLowpassTwoPoleSallenKey();
    }

    // Natural frequency 1 / (2 pi sqrt(R1 R2 C1 C2)); with a gain below one
    // R1 is the parallel combination of R1 and R3
    @Override
    final double getReferenceFreq() {

        double dblResR;

        dblResR = this.resistor1Shadow;
        if (this.gain < 1.0) {

            dblResR = dblResR * this.resistor3Shadow / (dblResR + this.resistor3Shadow);
        }

        // Example: R = R2 = 1000, C1 112.5 nF and C2 225 nF give a square root of 1.591e-4 and
        // 1000 Hz.
        return 1.0 / (2 * Math.PI * Math.sqrt(dblResR * this.resistor2Shadow * this.capacitor1Shadow * this.capacitor2Shadow));
    }

    // Values used in model: C1, C2, R1, R2, R3, R4
    @Override
    public final void setParam(
            String name,
            double value) {

        // R4 is stored before the positivity test, so it accepts zero and negative values, and a
        // negative one drops it from getParameters. Every other name needs a value above zero, and
        // unknown names are ignored. Ideal and shadow get the same value, and nothing else is
        // recomputed.
        switch (name) {

            case "R4":
                this.resistor4 = value;
                this.resistor4Shadow = value;
        }
        if (value > 0.0) {

            switch (name) {

                case "R1":
                    this.resistor1 = value;
                    this.resistor1Shadow = value;
                    break;

                case "R2":
                    this.resistor2 = value;
                    this.resistor2Shadow = value;
                    break;

                case "C1":
                    this.capacitor1 = value;
                    this.capacitor1Shadow = value;
                    break;

                case "C2":
                    this.capacitor2 = value;
                    this.capacitor2Shadow = value;
                    break;

                case "R3":
                    this.resistor3 = value;
                    this.resistor3Shadow = value;
                    if (!(this.gain < 1.0)) {

                        break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList result;
        double beta;
        double gainBeta;
        double refFreq;
        double actualQ;

        result = super.getSummaryInfo();

        // The reported cutoff comes from the shadows through getReferenceFreq, so it reflects
        // rounding, unlike getInfoItems.
        refFreq = this.getReferenceFreq();
        result.add(new LabeledValue(
            Messages.getString("FltCutoffFreq"),
            ValueFormat.formatFrequency(refFreq)));

        // 3 dB point depends on the Q parameter value.
        actualQ = this.getQ();
        // A Q of zero, which getQ returns when b1 is not positive, lands in the unstable branch.
        if (actualQ > 0.0) {

            result.add(new LabeledValue(
                Messages.getString("FltFreq3dB"),
                ValueFormat.formatFrequency(refFreq * rootFactor(actualQ))));
            // Overshoot is reported only above Q 0.5, where a second-order step response starts to
            // overshoot. Beta, gain times beta and the peak frequency appear only above INV_SQRT2.
            if (actualQ > 0.5) {

                if (actualQ > INV_SQRT2) {

                    beta = scaleForQ(actualQ);
                    result.add(new LabeledValue(
                        Messages.getString("FltBeta"),
                        Messages.format(
                            "FltBetaParam2",
                            ValueFormat.formatGeneral(beta),
                            ValueFormat.formatGeneral(ValueFormat.toDecibels(beta)))));

                    // This uses the realised getGain, not the gain field.
                    gainBeta = this.getGain() * beta;
                    result.add(new LabeledValue(
                        Messages.getString("FltGainBeta"),
                        Messages.format(
                            "FltGainParam2",
                            ValueFormat.formatGeneral(gainBeta),
                            ValueFormat.formatGeneral(ValueFormat.toDecibels(gainBeta)))));

                    result.add(new LabeledValue(
                        Messages.getString("FltPeakFreq"),
                        ValueFormat.formatFrequency(refFreq * peakFrequencyRatio(actualQ))));

                }

                result.add(new LabeledValue(
                    Messages.getString("FltOvershoot"),
                    ValueFormat.formatPercent(overshootPercent(actualQ))));
            }
        } else {

            result.add(new LabeledValue(
                Messages.getString("FltFreq3dB"),
                Messages.getString("FltUnstable")));
        }

        return result;
    }
}
