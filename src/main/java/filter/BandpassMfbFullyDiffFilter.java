/*
 * Sizes the parts of one inverting, fully differential second-order multiple-feedback bandpass
 * stage with two equal capacitors. R2 enters every formula here as 2/R2, where the single-ended
 * stage in the same package uses 1/R2. The constructor maps a prototype pole and the filter's
 * centre and passband width to this stage's q, its own resonance bandwidthFactor, its inner gain
 * coefA and its bandwidth coefB, then calls computeValues. computeValues, computeParamResponse and
 * setParam write ideal and nominal values. The query, sweep and summary methods read only the
 * nominal values.
 */
package filter;

import gui.Messages;
import java.util.ArrayList;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;

/**
 * 2-nd order bandpass filter with fully differential multiple-feedback topology (one opamp).
 */

final class BandpassMfbFullyDiffFilter extends FilterStage {
    private static final long serialVersionUID = 557696385967881931L;

    /**
     * Centre frequency of the whole bandpass from the spec. This stage's own resonance is
     * bandwidthFactor, which can differ from it for subtypes 1 and 2.
     */
    private final double centerFreq;
    private int subType;             // 1: low, 2: high, 3: real pole
    /**
     * Ideal values from the design formulas; the -1 lasts only until the constructor's
     * computeValues call.
     */
    private double C1=-1, C2=-1;        // capacitors
    private double R1=-1, R2=-1, R3=-1;        // resistors
    /**
     * Nominal values used for q, gain, sweeps and the summary: preferred-series matches or values
     * set by hand.
     */
    private double C1N=-1, C2N=-1;        // nominal value capacitors
    private double R1N=-1, R2N=-1, R3N=-1;        // nominal value resistors

    /**
     * Throws FilterException when gain and q leave no positive R2. pole.real must be non-zero,
     * since in each branch it reaches a divisor.
     */
    BandpassMfbFullyDiffFilter(int nStage, Pole pole, double fGain, FilterSpec spec, int subType)
            throws FilterException  {
        super(Topology.BandpassTwoPoleMultipleFeedbackFullyDiff, nStage, pole);
        this.centerFreq = spec.centerFrequency;
        // For example, 10 kHz with a 1 kHz passband gives kf = 10.
        double kf = centerFreq / spec.passbandWidth;                         // center frequency / bandwidth
        if (subType != 3 && pole.imag != 0.0) {
            // complex prototype pole mapped to a bandpass pole pair
            double zetta = pole.real, phi = pole.imag;
            // q² is the larger root of dz2·q⁴ − e·q² + 1 = 0, with the pole's real part zetta and
            // imaginary part phi scaled by kf.
            double e = (zetta*zetta + phi*phi)/(kf*kf) + 4.0;
            double dz = 2.0*zetta/kf;
            double dz2 = dz*dz;
            this.q = Math.sqrt((e + Math.sqrt(e*e - dz2*4.0))/(dz2*2.0));
            double qt = zetta*this.q/kf, d;
            d = qt + Math.sqrt(qt*qt - 1);          // d>=1
            // Subtype 0 becomes 1. Subtype 1 divides the centre by d and subtype 2 multiplies it,
            // so the centre is the geometric mean of the two resonances.
            this.subType = (subType==0)?1:subType;
            if (this.subType == 1) {
                this.bandwidthFactor = centerFreq / d;
            } else if (this.subType == 2) {
                this.bandwidthFactor = centerFreq * d;
            }
            // Gain at centerFreq of a resonance at bandwidthFactor is reduced by 1/sqrt(1+qbw²),
            // so coefA compensates to keep fGain there. d = 1 leaves coefA = fGain.
            double qbw = this.q * (centerFreq / bandwidthFactor - bandwidthFactor / centerFreq);
            this.coefA = fGain * Math.sqrt(1 + qbw*qbw);      // inner gain of the stage
        } else {
            // A real pole gives one stage at the centre: kf 10 with pole.real 2 gives q = 5.
            this.q = kf/pole.real;
            this.bandwidthFactor = centerFreq;
            this.coefA = fGain;                                  // gain at center
            this.subType = 3;
        }
        // Keeps R2/R3 = 1/(2q² − coefA) in computeValues finite and positive. q 1 with coefA 2 is
        // rejected.
        if (2*q*q - coefA <= 0) {
            throw new FilterException(Messages.getString("ExGainBandwidthTooHigh"));
        }

        this.gain = fGain;
        // For example, bandwidthFactor 1000 Hz and q 5 give 200 Hz.
        this.coefB = (this.bandwidthFactor)/this.q;  // -3dB bandwidth
        computeValues(null, null, null);
    }

    @Override
    public final boolean isInverting() {
        return true;
    }

    /**
     * False only for subtype 3, which the real-pole branch always sets.
     */
    final boolean needsSecondStage() {
        return this.subType != 3;
    }

    @Override
    public final double gainPartner(double x) {
        return gain*x;
    }
    @Override
    public final double gainError(double d1, double d2) {
        return (d1/d2 - gain)/gain;
    }

    @Override
    public final void computeValues(double[] ePreferred, double[] rPreferred, double[] r2) {
        // With C1 = C2 = C, the bandwidth in rad/s is 2/(R3·C), so R3·C = q/(π·bandwidthFactor),
        // about 1.59e-3 for q 5 at 1000 Hz.
        final double Qf = this.q / (Math.PI * this.bandwidthFactor);   // resistance*capacitance product R3*C
        // Centre gain with equal capacitors is R3/(2·R1), as getGain shows.
        final double ra = 1/(2.0*coefA);       // R1/R3
        // getQ gives 4q² = R3/R1 + 2·R3/R2. Since R3/R1 = 2·coefA, R2/R3 = 1/(2q² − coefA), twice
        // the single-ended ratio. For q 5, coefA 1 and R3 159 kΩ, R2 ≈ 3.25 kΩ.
        double rb = 1/(2.0*this.q*this.q - this.coefA);  // R2/R3
        // toleranceStep picks the starting capacitor from the centre frequency; both capacitors
        // are held equal because the formulas assume it.
        this.C2 = toleranceStep(this.centerFreq);
        this.C1 = this.C2;
        this.R3 = Qf / this.C2;
        this.R1 = ra*this.R3;
        this.R2 = rb*this.R3;
        // Rounded ideal values are the nominal ones unless both series are given, in which case
        // the search below replaces them with its lowest-scoring set.
        this.C1N = ESeries.roundNearest(this.C1, ePreferred);
        this.C2N = ESeries.roundNearest(this.C2, ePreferred);
        this.R1N = ESeries.roundNearest(this.R1, rPreferred);
        this.R2N = ESeries.roundNearest(this.R2, rPreferred);
        this.R3N = ESeries.roundNearest(this.R3, rPreferred);
        if (rPreferred != null && ePreferred != null) {
            // Begins at the preferred capacitor that insertionIndex finds for half the starting
            // value in the decadeFactor decade, rolling over to the next decade when the index
            // passes the series end.
            double eFactor = ESeries.decadeFactor(0.5*this.C1, ePreferred);
            int index = ESeries.insertionIndex(0.5*this.C1/eFactor, ePreferred);
            if (index >= ePreferred.length) {
                index -= ePreferred.length;
                eFactor *= 10;
            }
            // The search covers roughly half to just under ten times the starting capacitor.
            double cMax = 10*this.C1;
            double bestScore=Double.MAX_VALUE;
            double[] r1Values = new double[2];
            double[] r2Values = new double[2];
            double[] r3Values = new double[2];
            double roundCapacitor;
            // try preferred capacitor values, keep the closest fit of center frequency, Q and gain
            while ((roundCapacitor = ePreferred[index] * eFactor) < cMax) {
                double r3Ideal = Qf / roundCapacitor;
                double r1Ideal = ra * r3Ideal;
                double r2Ideal = rb * r3Ideal;
                // Each array gets the preferred resistors next to the ideal value, and the call
                // returns their count. The loops read indexes count−1 down to 0, scoring up to
                // eight combinations, so each count must be at least one.
                int n1 = ESeries.nearestNeighbours(r1Ideal, rPreferred, r1Values);
                int n2 = ESeries.nearestNeighbours(r2Ideal, rPreferred, r2Values);
                int n3 = ESeries.nearestNeighbours(r3Ideal, rPreferred, r3Values);
                do {
                    n1--;
                    double r1N = r1Values[n1];
                    int i2 = n2;
                    do {
                        i2--;
                        double r2N = r2Values[i2];
                        int i3 = n3;
                        do {
                            i3--;
                            double r3N = r3Values[i3];
                            // Centre frequency of the rounded parts, using 2/R2 as
                            // getReferenceFreq does.
                            double fc = Math.sqrt((1.0/r1N + 2.0/r2N) / (r3N*roundCapacitor*roundCapacitor)) / (2*Math.PI);
                            // R3·C²·(2·R1 + R2)/(R1·R2) equals R3·C²·(1/R1 + 2/R2), matching getQ
                            // with equal capacitors.
                            double qc = Math.sqrt(r3N*roundCapacitor*roundCapacitor*(r1N + r1N + r2N) / (r1N*r2N)) / (roundCapacitor + roundCapacitor);
                            // The sum of relative errors in frequency, q and centre gain
                            // R3/(2·R1); 1 %, 2 % and 0.5 % give 0.035.
                            double score = Math.abs(fc / this.bandwidthFactor - 1) + Math.abs(qc / this.q - 1)
                                    + Math.abs(r3N*roundCapacitor / (r1N*(roundCapacitor + roundCapacitor)) / this.coefA - 1);
                            // A tie keeps the earlier, smaller capacitor.
                            if (score < bestScore) {
                                bestScore = score;
                                this.C1N = roundCapacitor;
                                this.C2N = roundCapacitor;
                                this.C1 = roundCapacitor;
                                this.C2 = roundCapacitor;
                                this.R1N = r1N;
                                // Ideal values stored are those for the chosen capacitor, so each
                                // sits beside its own rounded nominal value.
                                this.R1 = r1Ideal;
                                this.R2N = r2N;
                                this.R2 = r2Ideal;
                                this.R3N = r3N;
                                this.R3 = r3Ideal;
                            }
                        } while (i3 > 0);
                    } while (i2 > 0);
                } while (n1 > 0);
                // After the last value of the series the decade grows tenfold and the index wraps
                // to 0.
                index++;
                if (index >= ePreferred.length) {
                    eFactor *= 10;
                    index = 0;
                }
            }
        }
    }

    @Override
    public final void computeComponentResponse(Component2[] ccResult, double[] eLSI, double[] ePreferred, double[] rPreferred) { }

    @Override
    public final void computeParamResponse(String componentParam, double pDesired, double[] ePreferred, double[] rPreferred, double[] r2) {
        // Holds the named part at pDesired and re-derives the rest from computeValues' ratios with
        // C1 = C2. An unknown name recomputes without preferred series.
        switch (componentParam) {
            case "C1" : this.C1 = pDesired;
                this.C2 = this.C1;
                this.R3 = this.q/(Math.PI * this.bandwidthFactor * this.C2);
                this.R1 = this.R3 * 1/(2*this.coefA);
                this.R2 = this.R3 * 1/(2*this.q*this.q - this.coefA);
                break;
            case "C2" : this.C2 = pDesired;
                this.C1 = this.C2;
                this.R3 = this.q/(Math.PI * this.bandwidthFactor * this.C2);
                this.R1 = this.R3 * 1/(2*this.coefA);
                this.R2 = this.R3 * 1/(2*this.q*this.q - this.coefA);
                break;
            // R3 follows from the centre gain, R2 from its ratio to R3, and the capacitor from
            // R3·C = q/(π·bandwidthFactor).
            case "R1" : this.R1 = pDesired;
                this.R3 = this.R1*(2*this.coefA);
                this.R2 = this.R3 * 1/(2*this.q*this.q - this.coefA);
                this.C2 = this.q/(Math.PI * this.bandwidthFactor * this.R3);
                this.C1 = this.C2;
                break;
            case "R2" : this.R2 = pDesired;
                // From R2 = 2·coefA·R1/(2q² − coefA); q 5, coefA 1 and R2 3.25 kΩ give R1 ≈ 79.6
                // kΩ.
                this.R1 = this.R2*(2*this.q*this.q - this.coefA) * 0.5/this.coefA;
                this.R3 = this.R1*(2*this.coefA);
                this.C2 = this.q/(Math.PI * this.bandwidthFactor * this.R3);
                this.C1 = this.C2;
                break;
            case "R3" : this.R3 = pDesired;
                this.R1 = this.R3 / (2*this.coefA);
                this.R2 = this.R3 * 1/(2*this.q*this.q - this.coefA);
                this.C2 = this.q/(Math.PI * this.bandwidthFactor * this.R3);
                this.C1 = this.C2;
                break;
            default :
                computeValues(null, null, null);
                return;
        }
        // the given component, and the capacitor kept equal to it, keep their exact value; the
        // others are rounded
        this.C1N = componentParam.startsWith("C")?this.C1:ESeries.roundNearest(this.C1, ePreferred);
        this.C2N = componentParam.startsWith("C")?this.C2:ESeries.roundNearest(this.C2, ePreferred);
        this.R1N = "R1".equals(componentParam)?this.R1:ESeries.roundNearest(this.R1, rPreferred);
        this.R2N = "R2".equals(componentParam)?this.R2:ESeries.roundNearest(this.R2, rPreferred);
        this.R3N = "R3".equals(componentParam)?this.R3:ESeries.roundNearest(this.R3, rPreferred);
    }

    @Override
    public final ArrayList getParameters() {
        ArrayList plist = new ArrayList();
        plist.add(new Component2(this, 1, "C1", this.C1, this.C1N/*nominal*/));
        plist.add(new Component2(this, 1, "C2", this.C2, this.C2N/*nominal*/));
        plist.add(new Component2(this, 2, "R1", this.R1, this.R1N/*nominal*/));
        plist.add(new Component2(this, 2, "R2", this.R2, this.R2N/*nominal*/));
        plist.add(new Component2(this, 2, "R3", this.R3, this.R3N/*nominal*/));
        double gbw = gbwProduct(gain, bandwidthFactor, this.q);
        plist.add(new Component2(this, 4, "U1", gbw, gbw /*nominal*/));
        plist.add(new Component2(this, "Gain", describeSchematicGain()));
        plist.add(new Component2(this, "Freq", describeCenter()));
        plist.add(new Component2(this, "Q", describeQ()));
        return plist;
    }

    @Override
    public final Component2 findComponent(String componentName) {
        // Returns null for names other than C1, C2, R1, R2, R3 and U1.
        switch (componentName) {
            case "C1" :  return new Component2(this, 1, componentName, this.C1, this.C1N /*nominal*/);
            case "C2" :  return new Component2(this, 1, componentName, this.C2, this.C2N);
            case "R1" :  return new Component2(this, 2, componentName, this.R1, this.R1N /*nominal*/);
            case "R2" :  return new Component2(this, 2, componentName, this.R2, this.R2N /*nominal*/);
            case "R3" :  return new Component2(this, 2, componentName, this.R3, this.R3N /*nominal*/);
            case "U1" :  double gbw = gbwProduct(gain, bandwidthFactor, this.q);
                return new Component2(this, 4, componentName, gbw, gbw /*nominal*/);
        }
        return null;
    }

    @Override
    public final Component2[] getComponents() {
        return new Component2[0];
    }

    @Override
    public final double getQ() {
        // Equal capacitors make the denominator 2, so R3N 159 kΩ, R1N 79.6 kΩ and R2N 3.25 kΩ give
        // about 5.
        return Math.sqrt(2*this.R3N / this.R2N + this.R3N / this.R1N)/(Math.sqrt(this.C1N / this.C2N) + Math.sqrt(this.C2N / this.C1N));
    }

    @Override
    public final double getGain() {
        // Equal capacitors reduce this to R3N/(2·R1N); 159 kΩ over 79.6 kΩ gives 1.
        return (this.R3N * this.C2N) / (this.R1N * (this.C1N + this.C2N));
    }

    @Override
    public final ArrayList sampleResponse(double fMin, double fMax, int iterations) {
        // The constant denominator term is 1 + 2·R1N/R2N here, the fully differential counterpart
        // of 1 + R1N/R2N.
        double a0 = this.R1N * (this.C1N + this.C2N);
        double b1 = 1.0 + 2*this.R1N / this.R2N;
        double a2 = this.R1N*this.R3N*this.C1N*this.C2N;
        double b2 = -(this.R3N*this.C2N);
        ArrayList gsList = sweepLogBiquad(fMin, fMax, iterations, b2, b1, a2, a0);
        // Only the first stage overwrites inputImpedance with the magnitude of this ratio, in ohms. At
        // zero frequency it is R2N + 2·R1N.
        if (this.stage == 1) {
            // The ratio uses the sweep coefficients doubled over a denominator with g1 = 2/R2N.
            double b1d = 2*b1;
            double a2d = 2*a2;
            double a0d = 2*a0;
            double freq2Pi;
            double c0 = this.C1N + this.C2N;
            double g1 = 2.0 / this.R2N;
            double c2 = this.C2N * this.C1N * this.R3N;
            for (ResponsePoint se : (ArrayList<ResponsePoint>) gsList) {
                freq2Pi = se.frequency*(2*Math.PI);
                double freq2PiSq = freq2Pi*freq2Pi;
                Complex cplx = Complex.divide(new Complex(b1d - freq2PiSq*a2d, freq2Pi*a0d), new Complex(g1 - c2*freq2PiSq, c0*freq2Pi));
                se.inputImpedance = cplx.abs();
            }
        }
        return gsList;
    }

    @Override
    public final ArrayList stepResponse(double fMax) {
        // Halving R2N gives the coefficients the single-ended form: b0, a1, a2 and ftr equal
        // r2Half times b2, a0, a2 and b1 of sampleResponse.
        double r2Half = 0.5*this.R2N;
        double b0 = -(r2Half * this.R3N * this.C2N);
        double a1 = this.R1N * r2Half * (this.C1N + this.C2N);
        double a2 = this.R1N * r2Half * this.R3N * this.C2N * this.C1N;
        double ftr = r2Half + this.R1N;
        return sweepTimeDomain(fMax, b0, ftr, a2, a1);
    }

    @Override
    public final ArrayList getInfoItems() {
        ArrayList plist = super.getInfoItems();
        double gain = this.coefA;
        plist.add(new LabeledValue(Messages.getString("FltInnerGain"), Messages.format("FltGainParam2",
                ValueFormat.formatGeneral(gain), ValueFormat.formatGeneral(ValueFormat.toDecibels(gain)))));
        plist.add(new LabeledValue(Messages.getString("FltCenterFreq"), ValueFormat.formatFrequency(this.bandwidthFactor)));
        plist.add(new LabeledValue(Messages.getString("FltPassbandWidth"), ValueFormat.formatFrequency(this.coefB)));
        return plist;
    }
    @Override
    public final ArrayList buildSchematic() {
        return SchematicElement.buildBandpassTwoPoleMultipleFeedbackFullyDiff();
    }
    @Override
    final double getReferenceFreq() {
        return Math.sqrt((1 / this.R1N + 2 / this.R2N) / (this.R3N * this.C1N * this.C2N)) / (2 * Math.PI);
    }
    @Override
    public final void setParam(String componentName, double value) {
        // NaN fails this comparison, so it is rejected along with zero and negative values.
        if (!(value > 0)) { return; }
        switch (componentName) {
            // Either capacitor name sets both, preserving C1 = C2.
            case "C1" : this.C1 = value;
                this.C1N = value;
                this.C2 = value;
                this.C2N = value;
                break;
            case "C2" : this.C2 = value;
                this.C2N = value;
                this.C1 = value;
                this.C1N = value;
                break;
            case "R1" : this.R1 = value;
                this.R1N = value;
                break;
            case "R2" : this.R2 = value;
                this.R2N = value;
                break;
            case "R3" : this.R3 = value;
                this.R3N = value;
                break;
        }
    }

    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList plist = super.getSummaryInfo();
        plist.add(new LabeledValue(Messages.getString("FltCenterFreq"), ValueFormat.formatFrequency(getReferenceFreq())));
        plist.add(new LabeledValue(Messages.getString("FltPassbandWidth"), ValueFormat.formatFrequency((1 / this.C1N + 1 / this.C2N) / (2*Math.PI*this.R3N))));
        return plist;
    }
}
