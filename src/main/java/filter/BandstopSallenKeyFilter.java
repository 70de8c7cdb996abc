/*
 * Sizes a two-pole Sallen-Key band-stop section. The constructor turns a canonical pole and an
 * inner gain into a centre frequency (coefB), a quality factor (q) and an inner gain (coefA).
 * computeValues then picks parts with fixed ratios: C2 = C1, C3 = 2·C1, R2 = R1 and R3 = R1/2.
 * Ideal values and their E-series-rounded or directly set counterparts (the *Sens fields) are kept
 * side by side, and computeParamResponse, computeComponentResponse and setParam change one part
 * and re-derive the linked ones. getGain, getQ, sampleResponse, stepResponse, getReferenceFreq and
 * getSummaryInfo all read the *Sens fields, so they describe the parts actually chosen.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;
import java.util.Iterator;

final class BandstopSallenKeyFilter extends FilterStage {
    private static final long serialVersionUID = -7082500313382762225L;

    /**
     * These start at -1. The constructor's computeValues call replaces them, except R4, which
     * stays -1 when the inner gain is 1 or less.
     */
    private double r1 = -1.0;
    private double r2 = -1.0;
    private double r3 = -1.0;
    private double r4 = -1.0;
    private double r5 = -1.0;

    /**
     * Every write in this class keeps C2 equal to C1 and C3 at twice C1.
     */
    private double c1 = -1.0;
    private double c2 = -1.0;
    private double c3 = -1.0;

    /**
     * Rounded or directly set capacitor values that the response and summary calculations use in
     * place of c1 to c3.
     */
    private double c1Sens = -1.0;
    private double c2Sens = -1.0;
    private double c3Sens = -1.0;

    /**
     * Rounded or directly set resistor values; in the series search R1 and R2 are already series
     * values, so their rounded values equal the ideal ones.
     */
    private double r1Sens = -1.0;
    private double r2Sens = -1.0;
    private double r3Sens = -1.0;
    /**
     * An r4Sens below zero or an r5Sens of zero or less means there is no gain divider, and
     * getGain then reports 1.
     */
    private double r4Sens = -1.0;
    private double r5Sens = -1.0;

    /** Base frequency of the design specification. */
    private final double initFreq;

    /**
     * Design variant of the band-stop section.
     * A requested 0 is stored as 1; 3 is used for a real pole.
     */
    private int mode;

    /**
     * Creates a band-stop Sallen-Key section from a pole and gain coefficient.
     *
     * @param numStage overall stage number
     * @param startPole canonical pole of the band-stop transfer function
     * @param innerGain inner gain coefficient (must be less than 2)
     * @param spec design specification
     * @param requestedTopology user-requested band-stop topology variant
     * @throws FilterException if the inner gain is 2 or greater
     */
    BandstopSallenKeyFilter(int numStage, Pole startPole, double innerGain, FilterSpec spec, int requestedTopology)
            throws FilterException {
        super(Topology.BandstopTwoPoleSallenKey, numStage, startPole);
        initFreq = spec.centerFrequency;
        // This ratio scales the pole to the band. For example, a centre of 1000 Hz with a width of
        // 100 Hz gives 10.
        double gfreqN = initFreq / spec.passbandWidth;
        // A real pole or an explicit topology 3 yields a single section whose centre is initFreq
        // itself, with q taken from the scaled real part; needsSecondStage then returns false.
        if( requestedTopology == 3 || startPole.imag == 0.0 ) {
            q        = gfreqN*startPole.real;
            coefB    = initFreq;
            coefA    = innerGain;
            mode = 3;
        } else {
            // a + ib is the pole's reciprocal scaled by gfreqN, with the imaginary sign flipped.
            // sqr is the imaginary part of sqrt(u² − 4), with u = a + ib, and ab/sqr is its real
            // part. So (re + i·im)/2 is a root z of z² − u·z + 1 = 0, absVal is |z|, and q =
            // |z|/(2·Re z).
            double absVal2 = startPole.real*startPole.real + startPole.imag*startPole.imag;
            double p = gfreqN*absVal2;
            double a = startPole.real/p;
            double b = startPole.imag/p;
            double r1 = b*b - a*a + 4.0;
            double r2 = Math.sqrt(r1*r1/4 + a*b*a*b);
            double sqr = Math.sqrt(r1/2 + r2);
            double re = a + a*b/sqr;
            double im = b + sqr;
            double absVal = 0.5*Math.sqrt(re*re + im*im);
            q = absVal/re;
            // Topology 0 is treated as 1.
            if( requestedTopology == 0 ) {
                requestedTopology = 1;
            }
            mode = requestedTopology;
            // The two roots of z² − u·z + 1 multiply to 1, so mode 1 and mode 2 place the section
            // at the two reciprocal frequencies around initFreq. Any other mode leaves coefB
            // unchanged here.
            if( mode == 1 ) {
                coefB = initFreq/absVal;
            } else if( mode == 2 ) {
                coefB = initFreq*absVal;
            }
            coefA = 2.0 - 1.0/(2.0*q);
            coefA = innerGain;
        }
        // Applies to both branches: at a gain of 2 or more the damping term 4 − 2G used in
        // sampleResponse is zero or negative.
        if( coefA >= 2.0 ) {
            throw new FilterException(Messages.get("ExInnerGainTooHigh"));
        }
        gain  = innerGain;
        // Reported as the stopband width. For example, coefB 1000 Hz with gfreqN 10 gives 100 Hz.
        bandwidthFactor = coefB/gfreqN;
        // With no series given, computeValues picks ideal, unrounded resistors.
        computeValues(null, null, null);
    }

    @Override
    public final boolean isInverting() {
        return false;
    }

    /**
     * Only complex-pole sections (modes 1 and 2) report that they need a partner stage.
     */
    final boolean needsSecondStage() {
        return mode != 3;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#gainPartner(double)
     */
    @Override
    public final double gainPartner(double freq) {
        // Example: coefA 1.5 and freq 2000 give 1000.
        return (coefA - 1.0)*freq;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#gainError(double, double)
     */
    @Override
    public final double gainError(double ss2, double fs) {
        // This is the relative deviation of 1 + ss2/fs from coefA. For example, ss2 1000 and fs
        // 2000 give 1.5, which is an error of 0 when coefA is 1.5.
        double rv = 1.0 + ss2/fs;
        rv = (rv - coefA)/coefA;
        return rv;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#computeValues(double[], double[], double[])
     */
    @Override
    public final void computeValues(final double[] capSeries,
            final double[] resSeries, double[] indSeries) {
        // These reset values mean no divider, so when coefA ≤ 1 getParameters omits R4 and getGain
        // returns 1.
        r4Sens = -1.0;
        r4 = -1.0;
        r5Sens = 0.0;
        r5 = 0.0;
        if( resSeries == null ) {
            // Without a resistor series, C1 comes from the inherited toleranceStep of initFreq,
            // and the resistors follow from it.
            c1 = toleranceStep(initFreq);
            c2 = c1;
            c3 = c1*2.0;

            // This choice makes R1·C1 set coefB. For example, coefB 1000 Hz with C1 100 nF gives
            // R1 about 1592 Ω and R3 about 796 Ω.
            r1 = 1.0/(2.0*Math.PI*coefB*c1);
            r2 = r1;
            r3 = r1/2.0;
            if(coefA > 1.0) {
                // With R4 fixed at 2 kΩ, R5 = R4·(coefA − 1) makes 1 + R5/R4 equal coefA. For
                // example, coefA 1.5 gives R5 = 1000 Ω.
                r4 = 2000.0;
                r5 = r4*(coefA - 1.0);
            }
            // Only the capacitors go through roundNearest here; the resistor *Sens values copy the
            // ideal ones.
            c1Sens = ESeries.roundNearest(c1, capSeries);
            c2Sens = ESeries.roundNearest(c2, capSeries);
            c3Sens = ESeries.roundNearest(c3, capSeries);

            r1Sens = r1;
            r2Sens = r2;
            r3Sens = r3;
            r4Sens = r4;
            r5Sens = r5;
            return;
        }
        if(coefA > 1.0) {
            // Entry 0 supplies the ideal R4/R5 and entry 1 the rounded pair, with second as R4 and
            // first as R5.
            ArrayList list = findBestGainPairs(2000.0, resSeries);
            r4 = ((Triplet)list.get(0)).second;
            r5 = ((Triplet)list.get(0)).first;
            r4Sens = ((Triplet)list.get(1)).second;
            r5Sens = ((Triplet)list.get(1)).first;
            // getGain reads the rounded pair just stored. If that gain reaches 2, R5 is rounded
            // down instead to lower the ratio.
            if(getGain() >= 2.0) {
                r5Sens = ESeries.roundDown(r5, resSeries);
            }
        }
        // Dividing this by a resistance gives the capacitance that puts R·C at coefB.
        double coef0 = 1.0/(2.0*Math.PI*coefB);
        // Find the series index for 1 kΩ. An index past the end wraps to the first entry of the
        // next decade.
        double startR = 1000.0;
        double decade = ESeries.decadeFactor(startR, resSeries);
        double value = startR/decade;
        int stIdx = ESeries.insertionIndex(value, resSeries);
        if( stIdx >= resSeries.length ) {
            stIdx -= resSeries.length;
            decade *= 10.0;
        }
        double minVal = Double.MAX_VALUE;
        double[] rarray = new double[2];
        double[] carray = new double[2];
        double[] carray2 = new double[2];
        // Walk the resistor series up to 10 kOhm and keep the combination closest to the ideal values
        while( (value = resSeries[stIdx]*decade) < 10000.0 ) {
            // R1 = R2 = value. Ideal R3 is half of it and C3 twice C1. For example, value 1000 Ω
            // at coefB 1000 Hz gives C1 ≈ 159 nF, C3 ≈ 318 nF and R3 500 Ω.
            double r3Ideal = 0.5*value;
            double c1Ideal = coef0/value;
            double c3Ideal = 2.0*c1Ideal;
            // Each count must be at least 1, because the do-while bodies run once before testing
            // their index.
            int numR = ESeries.nearestNeighbours(r3Ideal, resSeries, rarray);
            int numC1 = ESeries.nearestNeighbours(c1Ideal, capSeries, carray);
            int numC3 = ESeries.nearestNeighbours(c3Ideal, capSeries, carray2);
            int i0 = numR;
            do {
                i0--;
                double r3Std = rarray[i0];
                int i1 = numC1;
                do {
                    i1--;
                    double c1Std = carray[i1];
                    int i2 = numC3;
                    do {
                        i2--;
                        double c3Std = carray2[i2];
                        // This sums the relative deviations of the three rounded parts; for
                        // example, 5 %, 2 % and 0 % give 0.07. The comparison is strict, so on a
                        // tie the first combination found wins.
                        double error = Math.abs(r3Std/r3Ideal - 1.0) 
                                     + Math.abs(c1Std/c1Ideal - 1.0)
                                     + Math.abs(c3Std/c3Ideal - 1.0);
                        if( error < minVal ) {
                            minVal = error;
                            r1 = value;
                            r2 = value;
                            r1Sens = value;
                            r2Sens = value;
                            r3 = r3Ideal;
                            r3Sens = r3Std;
                            c1 = c1Ideal;
                            c2 = c1Ideal;
                            c3 = c3Ideal;
                            c1Sens = c1Std;
                            c2Sens = c1Std;
                            c3Sens = c3Std;
                        }
                    } while( i2 > 0 );
                } while( i1 > 0 );
            } while( i0 > 0 );
            // Step to the next series value, moving to the next decade after the last entry. The
            // search stops once value reaches 10 kΩ.
            stIdx += 1;
            if( stIdx >= resSeries.length ) {
                stIdx = 0;
                decade *= 10.0;
            }
        }
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#computeComponentResponse(filter.Component2[], double[], double[], double[])
     */
    @Override
    public final void computeComponentResponse(Component2[] paramArray,
            double[] capSeries, double[] resSeries, double[] indSeries) throws FilterException {
        // Only R4 and R5 may be given; any other name throws FilterException with that name. The
        // supplied value overwrites the ideal field.
        for( int i=0, n=paramArray.length; i<n; i++ ) {
            Component2 p = paramArray[i];
            switch( p.name ) {
            case "R4":
                r4 = p.sensitivity;
                break;
            case "R5":
                r5 = p.sensitivity;
                break;
            default:
                throw new FilterException(p.name);
            }
        }
        // If this throws, r4 and r5 keep their new values while r4Sens and r5Sens stay as before.
        double a = 1.0 + r5/r4;
        if( a >= 2.0 ) {
            throw new FilterException(Messages.get("ExInnerGainTooHigh"));
        }
        r4Sens = r4;
        r5Sens = r5;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#computeParamResponse(java.lang.String, double, double[], double[], double[])
     */
    @Override
    public final void computeParamResponse(String param, double val,
            double[] capSeries, double[] resSeries, double[] indSeries) {
        switch( param ) {
        case "R1":
        case "R2":
            // For example, R1 = 2000 Ω at coefB 1000 Hz gives C1 ≈ 79.6 nF, C3 ≈ 159 nF and R3
            // 1000 Ω.
            r1 = val;
            r2 = r1;
            r3 = r1/2.0;
            c1 = 1.0/(2.0*Math.PI*coefB*r1);
            c2 = c1;
            c3 = 2.0*c1;
            break;
        case "R3":
            r3 = val;
            r1 = r3*2.0;
            r2 = r1;
            c1 = 1.0/(2.0*Math.PI*coefB*r1);
            c2 = c1;
            c3 = 2.0*c1;
            break;
        case "C1":
        case "C2":
            c1 = val;
            c2 = c1;
            c3 = 2.0*c1;
            r1 = 1.0/(2.0*Math.PI*coefB*c1);
            r2 = r1;
            r3 = r1/2.0;
            break;
        case "C3":
            c3 = val;
            c1 = c3/2.0;
            c2 = c1;
            r1 = 1.0/(2.0*Math.PI*coefB*c1);
            r2 = r1;
            r3 = r1/2.0;
        	break;
        case "R4":
            // The divider cases return early, so the capacitors and R1 to R3 keep their rounded
            // values. R5 is rounded to the nearest value, or down when the resulting gain reaches
            // 2.
            if(coefA >= 1.0) {
                r4 = val;
                r5 = r4*(coefA - 1.0);
                r4Sens = r4;
                r5Sens = ESeries.roundNearest(r5, resSeries);
                if(getGain() >= 2.0) {
                    r5Sens = ESeries.roundDown(r5, resSeries);
                }
            }
            return;
        case "R5":
            // R4 follows as R5/(coefA − 1). When the gain reaches 2, R4 is rounded up, which
            // lowers R5/R4.
            if(coefA > 1.0) {
                r5 = val;
                r4 = r5/(coefA - 1.0);
                r5Sens = r5;
                r4Sens = ESeries.roundNearest(r4, resSeries);
                if(getGain() >= 2.0) {
                    r4Sens = ESeries.roundUp(r4, resSeries);
                }
            }
            return;
        default:
            // Unknown names rebuild all values through computeValues with no series.
            computeValues(null, null, null);
            return;
        }
        // The part that was set keeps its exact value and every linked part is rounded. For
        // example, setting R1 still rounds R2.
        c1Sens = "C1".equals(param) ? c1 : ESeries.roundNearest(c1, capSeries);
        c2Sens = "C2".equals(param) ? c2 : ESeries.roundNearest(c2, capSeries);
        c3Sens = "C3".equals(param) ? c3 : ESeries.roundNearest(c3, capSeries);
        r1Sens = "R1".equals(param) ? r1 : ESeries.roundNearest(r1, resSeries);
        r2Sens = "R2".equals(param) ? r2 : ESeries.roundNearest(r2, resSeries);
        r3Sens = "R3".equals(param) ? r3 : ESeries.roundNearest(r3, resSeries);
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getParameters()
     */
    @Override
    public final ArrayList getParameters() {
        // Kinds follow Component2: 1 capacitor, 2 resistor, 4 derived constant.
        ArrayList compList = new ArrayList();
        compList.add(new Component2(this, 1, "C1", c1, c1Sens));
        compList.add(new Component2(this, 1, "C2", c2, c2Sens));
        compList.add(new Component2(this, 1, "C3", c3, c3Sens));
        compList.add(new Component2(this, 2, "R1", r1, r1Sens));
        compList.add(new Component2(this, 2, "R2", r2, r2Sens));
        compList.add(new Component2(this, 2, "R3", r3, r3Sens));
        // R4 is listed only when positive and R5 when not negative. After computeValues with coefA
        // ≤ 1, R5 (0) therefore appears while R4 (−1) does not.
        if( r4 > 0.0 ) {
            compList.add(new Component2(this, 2, "R4", r4, r4Sens));
        }
        if( r5 >= 0.0 ) {
            compList.add(new Component2(this, 2, "R5", r5, r5Sens));
        }
        double p = gbwProduct(gain, coefB, q);
        compList.add(new Component2(this, 4, "U1", p, p));
        compList.add(new Component2(this, "Gain", describeSchematicGain()));
        compList.add(new Component2(this, "Freq", describeCenter()));
        compList.add(new Component2(this, "Q", describeQ()));
        return compList;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#findComponent(java.lang.String)
     */
    @Override
    public final Component2 findComponent(String name) {
        // Returns null for unknown names. R4 and R5 are returned even when no divider is used,
        // carrying −1 or 0.
        Component2 retval = null;
        switch( name ) {
        case "C1":
            retval = new Component2(this, 1, name, c1, c1Sens);
            break;
        case "C2":
            retval = new Component2(this, 1, name, c2, c2Sens);
            break;
        case "C3":
            retval = new Component2(this, 1, name, c3, c3Sens);
        	break;
        case "R1":
            retval = new Component2(this, 2, name, r1, r1Sens);
            break;
        case "R2":
            retval = new Component2(this, 2, name, r2, r2Sens);
            break;
        case "R3":
            retval = new Component2(this, 2, name, r3, r3Sens);
            break;
        case "R4":
            retval = new Component2(this, 2, name, r4, r4Sens);
            break;
        case "R5":
            retval = new Component2(this, 2, name, r5, r5Sens);
            break;
        case "U1": {
            double p = gbwProduct(gain, coefB, q);
            retval = new Component2(this, 4, name, p, p);
            break;
        }
        default:
            break;
        }
        return retval;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getComponents()
     */
    @Override
    public final Component2[] getComponents() {
        return new Component2[0];
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getQ()
     */
    @Override
    public final double getQ() {
        // Without a divider Q is 0.5; otherwise it is 0.5/(2 − G), so G 1.5 gives 1. A gain of 2
        // or more returns 0, which getSummaryInfo reports as unstable.
        if(r5Sens <= 0.0) {
            return 0.5;
        } else {
            double gain = getGain();
            if(gain >= 2.0) {
                return 0.0;
            }
            return 0.5/(2.0 - gain);
        }
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getGain()
     */
    @Override
    public final double getGain() {
        // Example: R4Sens 2000 and R5Sens 1000 give 1.5.
        return (r4Sens < 0.0 || r5Sens <= 0.0) ? 1.0 : (1.0 + r5Sens/r4Sens);
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#sampleResponse(double, double, int)
     */
    @Override
    public final ArrayList sampleResponse(double startFreq, double endFreq,
            int samples) {
        ArrayList list = new ArrayList();
        double stageGain = getGain();
        // a is ω0² = 1/(RC)² and b is the damping (4 − 2G)/RC. The numerator G·(a − ω²) below
        // vanishes at ω² = a, the notch.
        double rc = r1Sens*c1Sens;
        double a = 1.0/(rc*rc);
        double b = (4.0 - 2.0*stageGain)/rc;
        boolean logScale = false;
        double logFactor = Math.log(2.0);
        // A negative sample count selects log spacing. Start and end become base-2 logs, are
        // stepped evenly and mapped back through e^(x·ln 2) = 2^x. For example, 10 to 10000 with
        // −4 gives 10, 100, 1000 and 10000 Hz.
        if(samples < 0) {
            logScale = true;
            samples = -samples;
            endFreq = Math.log(endFreq)/logFactor;
            startFreq = Math.log(startFreq)/logFactor;
        }
        // At least two samples are needed, since the step divides by samples − 1.
        double freqStep = (endFreq - startFreq)/(samples - 1);
        for(int i = 0; i < samples; i++) {
            double freq = i*freqStep + startFreq;
            if(logScale) {
                freq = Math.pow(Math.E, freq*logFactor);
            }
            double omega = 2.0*Math.PI*freq;
            double omega2 = omega*omega;
            double factor = a - omega2;
            double phase = omega2*b/(factor*factor);
            Complex v = new Complex(factor, omega*(4.0 - 2.0*stageGain)/rc);
            v = Complex.scalarOver(stageGain*factor, v);
            list.add(new ResponsePoint(freq, v, (phase*2.0 + b/factor)/(1.0 + b*phase)*1.0e6));
        }
        // For stage 1 only, the inputImpedance field is replaced by the magnitude of a ratio of
        // third-order polynomials built from the rounded parts.
        if( stage == 1 ) {
            // G − 1 is the divider's extra gain; with G = 1 every term using gm1 drops out.
            double gm1  = stageGain - 1.0;
            double re0  = 2.0*c1Sens*(r3Sens - gm1*r1Sens) + c3Sens*r1Sens;
            double re2  = r1Sens*r2Sens*r3Sens*c3Sens*c1Sens*c1Sens;
            double re1  = c1Sens*r1Sens*(2.0*r3Sens*(c1Sens + c3Sens) - gm1*c3Sens);
            double im1  = -c1Sens*(c3Sens*(2.0*r3Sens+r1Sens) - gm1*r1Sens*(2.0*c1Sens+c3Sens));
            double im0  = c3Sens - 2.0*gm1*c1Sens;
            double im2  = (2.0*r3Sens - gm1*r1Sens)*r1Sens*c3Sens*c1Sens*c1Sens;
            for(Iterator iter=list.iterator(); iter.hasNext();) {
                ResponsePoint cv = (ResponsePoint)iter.next();
                double omega = 2.0*Math.PI*cv.frequency;
                double omega2 = omega*omega;
                double omega3 = omega*omega2;
                // Both polynomials are evaluated at each sample's angular frequency, and the
                // magnitude of their quotient is stored.
                Complex num = new Complex(1.0 - re1*omega2, re0*omega - re2*omega3);
                Complex den = new Complex(im1*omega2, im0*omega - im2*omega3);
                Complex c = Complex.divide(num, den);
                cv.inputImpedance = c.abs();
            }
        }
        return list;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#stepResponse(double)
     */
    @Override
    public final ArrayList stepResponse(double endTime) {
        ArrayList retList = new ArrayList();
        double rsens = r1Sens*c1Sens;
        double gainSens = getGain();
        // At G = 1 the root below is zero and would divide by zero. This branch uses the closed
        // form 1 − (2t/RC)·e^(−t/RC), and both branches start at y = G when t = 0.
        if( gainSens ==  1.0 ) {
            double a = -rsens;
            double t = endTime/1000.0;
            for( double x=0.0; x<endTime; x+= t ) {
                double y = 2.0*x/a;
                y = 1.0 + y*Math.exp(x/a);
                retList.add(new Pair(x, y));
            }
            return retList;
        }
        // root = sqrt((G − 1)(G − 3)), which is imaginary for 1 < G < 3, so sinh turns into an
        // oscillation. rsens is reused as the decay rate (G − 2)/RC, which is negative below G =
        // 2.
        Complex root = Complex.sqrt(gainSens*(gainSens - 4.0) + 3.0);
        Complex rootRate = Complex.divideReal(root, rsens);
        double gt2 = 2.0*gainSens*(gainSens - 2.0);
        rsens = (gainSens - 2.0)/rsens;
        double t = endTime/1000.0;
        // y = G + 2G(G − 2)·e^((G − 2)t/RC)·sinh(root·t/RC)/root, taken over 1000 steps of
        // endTime/1000.
        for( double x=0.0; x<endTime; x+= t ) {
            double y = Math.exp(x*rsens);
            y *= gt2;
            Complex cc = Complex.scale(y, Complex.sinh(Complex.scale(x, rootRate)));
            cc = Complex.divide(cc, root);
            cc = Complex.add(gainSens, cc);
            y = cc.signedAbs();
            retList.add(new Pair(x, y));
        }
        return retList;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getInfoItems()
     */
    @Override
    public final ArrayList getInfoItems() {
        // The inner gain is shown both as a ratio and in decibels, next to coefB and
        // bandwidthFactor.
        ArrayList list = super.getInfoItems();
        list.add(new LabeledValue(Messages.get("FltInnerGain"),
                Messages.format("FltGainParam2",
                		ValueFormat.formatGeneral(coefA),
                		ValueFormat.formatGeneral(ValueFormat.toDecibels(coefA)))));
        list.add(new LabeledValue(Messages.get("FltCenterFreq"),
                ValueFormat.formatFrequency(coefB)));
        list.add(new LabeledValue(Messages.get("FltStopbandWidth"),
                ValueFormat.formatFrequency(bandwidthFactor)));
        return list;
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#buildSchematic()
     */
    @Override
    public final ArrayList buildSchematic() {
        // This uses the constructor's gain, not the rounded getGain, to pick the variant with a
        // divider.
        return gain > 1.0 ? SchematicElement.buildBandstopTwoPoleSallenKeyWithGain()
                : SchematicElement.buildBandstopTwoPoleSallenKey();
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#getReferenceFreq()
     */
    @Override
    final double getReferenceFreq() {
        // Example: 1592 Ω and 100 nF give about 1000 Hz.
        return 1.0/(2.0*Math.PI*r1Sens*c1Sens);
    }

    /* (non-Javadoc)
     * @see filter.FilterStage#setParam(java.lang.String, double)
     */
    @Override
    public final void setParam(String paramName, double paramValue) {
        // R5 is handled before the positivity check, so zero or negative values are stored as
        // well. For example, R4 1000 Ω with R5 1500 Ω gives 2.5, so R4 becomes about 1515 Ω. No
        // value set here is rounded.
        if( paramName.equals("R5") ) {
            r5 = paramValue;
            r5Sens = paramValue;
            // keep the inner gain below 1.99
            if( paramValue/r4 + 1.0 >= 1.99 ) {
                r4 = r5/0.99;
                r4Sens = r4;
            }
        }
        // Other parts apply only when positive, keeping the fixed ratios; unknown names are
        // ignored.
        if( paramValue > 0.0 ) {
            switch( paramName ) {
            case "C1":
            case "C2":
                c1 = paramValue;
                c1Sens = paramValue;
                c2 = paramValue;
                c2Sens = paramValue;
                c3 = paramValue*2.0;
                c3Sens = c3;
                break;
            case "C3":
                c3 = paramValue;
                c3Sens = paramValue;
                c1 = paramValue/2.0;
                c1Sens = c1;
                c2 = c1;
                c2Sens = c1;
                break;
            case "R1":
            case "R2":
                r1 = paramValue;
                r1Sens = paramValue;
                r2 = paramValue;
                r2Sens = paramValue;
                r3 = paramValue/2.0;
                r3Sens = r3;
                break;
            case "R3":
                r3 = paramValue;
                r3Sens = paramValue;
                r1 = paramValue*2.0;
                r1Sens = r1;
                r2 = r1;
                r2Sens = r1;
                break;
            case "R4":
                r4 = paramValue;
                r4Sens = paramValue;
                // keep the inner gain below 1.99
                if( r5/paramValue + 1.0 >= 1.99 ) {
                    r5 = r4*0.99;
                    r5Sens = r5;
                }
                break;
            default:
                break;
            }
        }
    }
    /* (non-Javadoc)
     * @see filter.FilterStage#getSummaryInfo()
     */
    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList list = super.getSummaryInfo();
        list.add(new LabeledValue(Messages.get("FltCenterFreq"),
                ValueFormat.formatFrequency(getReferenceFreq())));
        // The negated test also catches a NaN Q. A Q of 0 or less, meaning a gain of 2 or more, is
        // reported as unstable.
        if( !(getQ() > 0.0) ) {
            list.add(new LabeledValue(Messages.get("FltRejectionBand"),
            		Messages.get("FltUnstable")));
        } else {
            // This width is b/2π = 2(2 − G)/(2πRC). At a 1000 Hz reference, G 1.5 gives 1000 Hz
            // and no divider gives 2000 Hz.
            double freq1 = 2.0/(2.0*Math.PI*r1Sens*c1Sens);
            if(r5Sens > 0.0) {
                double gain = 1.0 + r5Sens/r4Sens;
                freq1 = 2.0*(2.0 - gain)/(2.0*Math.PI*r1Sens*c1Sens);
                if(freq1 <= 0.0) {
                    freq1 = 0.0;
                }
            }
            list.add(new LabeledValue(Messages.get("FltRejectionBand"), 
            			ValueFormat.formatFrequency(freq1)));
        }
        return list;
    }
}
