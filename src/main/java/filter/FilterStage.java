/*
 * Models one stage of a cascaded filter: it holds the stage's topology, cascade index, pole
 * coefficients, gain and Q, while subclasses supply component values, responses and the schematic.
 * The static helpers turn the polynomial coefficients into step-response curves of Pair points
 * over 1000 time steps, or into frequency sweeps of ResponsePoint values, where a negative point
 * count selects log spacing. findGainPairs and findBestGainPairs scan a standard-value table
 * through the subclass hooks gainPartner and gainError. getSchematic builds the elements and then
 * writes parameter values into them. The summary and description strings read getGain, getQ and
 * getReferenceFreq.
 */
package filter;

import circuit.schematic.Composite;
import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class FilterStage implements Serializable {
    private static final long serialVersionUID = 719569008272217711L;

    /**
     * Equals about 0.7071, the Q of a maximally flat second-order stage.
     */
    public final static double INV_SQRT2 = 1.0 / Math.sqrt(2.0);
    public final Topology topology;
    /**
     * Copied from the pole's invQ, invMagSquared and magnitude, or set to 1.0 each by the
     * constructor that takes no pole.
     */
    double coefA, coefB, coefC;
    /**
     * gain and bandwidthFactor are read by getInfoItems for the gain row and the GBW row. The
     * constructors set both to 0.0, and they must be assigned before those rows mean anything.
     */
    public double gain;
    public double bandwidthFactor;
    public double q;
    public final int stage;
 
    /**
     * Needs a non-null pole. q is taken from the pole, so the Q-based descriptions treat the stage
     * as stable when pole.q is positive.
     */
    public FilterStage(Topology topology, int stage, Pole pole) {
        gain = 0.0;
        bandwidthFactor = 0.0;
        this.topology = topology;
        this.stage = stage;
        this.coefA = pole.invQ;
        this.coefB = pole.invMagSquared;
        this.coefC = pole.magnitude;
        q = pole.q;
    }

    /**
     * With q at 0.0, describeQ and the 3 dB descriptions return the unstable message unless getQ
     * is overridden, and getInfoItems uses 1.0 in place of Q for the GBW row.
     */
    public FilterStage(Topology topology, int stage) {
        this.topology = topology;
        this.stage = stage;
        this.coefA = 1.0;
        this.coefB = 1.0;
        this.coefC = 1.0;
        q = 0.0;
    }

    public String toString() {
        return topology + " Filter Stage; " + "Stage = " + stage + "; Gain = " + gain;
    }

    public abstract boolean isInverting();
    
    public abstract void computeValues(double capSeries[], double resSeries[], double indSeries[]);

    public abstract void computeComponentResponse(Component2[] components, double frequencies[], double reData[], double imData[]) throws FilterException;

    public abstract void computeParamResponse(String paramName, double paramValue, double frequencies[], double reData[], double imData[]) throws FilterException;

    public abstract ArrayList<Component2> getParameters();

    public abstract Component2 findComponent(String name);

    public abstract Component2[] getComponents();

    public abstract double getGain();
    
    abstract double getReferenceFreq();
            
    /**
     * Worked case: a tolerance of 0.05 gives log10(0.1) = -1, floor -1, exponent -3, so the step
     * is 0.001. A tolerance of 0.01 gives floor(log10 0.02) = -2, exponent -2, so the step is
     * 0.01.
     */
    final static double toleranceStep(double tolerance) {
        return Math.pow(10.0, -4.0 - Math.floor(Math.log10(2.0 * tolerance)));
    }

    /**
     * Example: gain 2, bandwidth 1000 and q 0.707 give 2·1000·0.707·100 = 141,400.
     */
    final static double gbwProduct(double gain, double bandwidth, double q) {
        return gain * bandwidth * q * 100.0;
    }

    /**
     * z = 1/(2q) is the damping ratio. For q = 1, z = 0.5 and exp(-0.5π/√0.75) ≈ 0.163, so the
     * result is about 16.3 %. For q = 0.5 the exponent is -∞ and the result is 0. Below 0.5 the
     * square root is of a negative number and the result is NaN.
     */
    final static double overshootPercent(double q) {
        double z = 0.5 / q;
        return 100.0 * Math.exp((z * -Math.PI) / Math.sqrt(1.0 - z * z));
    }

    /**
     * Real only for q > 0.5. For example, q = 1 gives 1/√0.75 ≈ 1.155.
     */
    public final static double scaleForQ(double q) {
        return q / Math.sqrt(1.0 - 1.0 / (q * 4.0 * q));
    }

    /**
     * Ratio of the -3 dB frequency to the pole frequency of a second-order lowpass. q = 1/√2 gives
     * s = 0 and a result of 1. q = 1 gives s = 0.5 and √(0.5 + 1.118) ≈ 1.272.
     */
    public final static double rootFactor(double q) {
        double s = 1.0 - 1.0 / (q * q * 2.0);
        return Math.sqrt(s + Math.sqrt(s * s + 1));
    }

    /**
     * Real only for q ≥ 1/√2. For example, q = 1 gives √0.5 ≈ 0.707.
     */
    public final static double peakFrequencyRatio(double q) {
        return Math.sqrt(1.0 - 0.5 / (q * q));
    }

    public double getQ() {
        return q;
    }

    /**
     * Each Composite takes the value of every param with the same name, in list order, so a later
     * match overwrites an earlier one. Kinds other than 1, 2, 3 and 6 leave the value unchanged.
     * Every params entry must be a Component2, or the cast throws.
     */
    public final static void applyParameters(ArrayList elements, ArrayList params) {
        Iterator it = elements.iterator();
        while (it.hasNext()) {
            // Every element must be a SchematicElement, or the cast throws. Elements that are not
            // Composite are left alone.
            SchematicElement obj = (SchematicElement) it.next();
            if (obj instanceof Composite) {
                Composite cmp = (Composite) obj;
                Iterator it2 = params.iterator();
                while (it2.hasNext()) {
                    Component2 c = (Component2) it2.next();
                    if (c.name.equals(cmp.getName())) {
                        switch (c.kind) {
                            case 1:
                                // For kinds 1 to 3 the numeric value is held in the sensitivity
                                // field and formatted with the matching unit, while kind 6 copies
                                // text as it stands.
                                cmp.setValue(ValueFormat.formatCapacitance(c.sensitivity));
                                break;
                            case 2:
                                cmp.setValue(ValueFormat.formatResistance(c.sensitivity));
                                break;
                            case 3:
                                cmp.setValue(ValueFormat.formatInductance(c.sensitivity));
                                break;
                            case 6:
                                cmp.setValue(c.text);
                                break;
                        }
                    }
                }
            }
        }
    }

    public abstract ArrayList sampleResponse(double fmin, double fmax, int npts);

    public abstract ArrayList stepResponse(double duration);
    
    /**
     * Step response of a stage whose denominator is b2·s² + b3·s + b1. It evaluates
     * stepSize·(2/√disc)·e^(σt)·sinh(√disc·t/(2·b2)) with σ = -b3/(2·b2). A zero or negative
     * duration gives an empty list, because the first test t < duration fails.
     */
    final static ArrayList sweepTimeDomain(double duration, double stepSize, double b1, double b2, double b3) {
        ArrayList result = new ArrayList(1000);
        double sigma = b3 * -0.5 / b2;
        double disc = b3 * b3 - b2 * 4.0 * b1;
        if (disc == 0.0) {
            // critically damped case
            double amp = stepSize / b2;
            double dt = duration / 1000.0;
            for (double t = 0.0; t < duration; t += dt) {
                result.add(new Pair(t, amp * t * Math.exp(sigma * t)));
            }
            return result;
        }
        // A complex square root lets one formula cover both cases: a positive disc gives real
        // exponentials, and a negative disc gives an oscillating sine.
        Complex root = Complex.sqrt(disc);
        Complex beta = Complex.divideReal(root, b2 * 2.0);
        Complex scale = Complex.scalarOver(stepSize * 2.0, root);
        double dt = duration / 1000.0;
        for (double t = 0.0; t < duration; t += dt) {
            Complex arg = Complex.scale(t, beta);
            // For negative disc, root and the sinh argument are imaginary and their factors cancel
            // to a real value, so value.re keeps the whole result.
            Complex value = Complex.multiply(scale, Complex.scale(Math.exp(sigma * t), Complex.sinh(arg)));
            result.add(new Pair(t, value.re));
        }
        return result;
    }

    /**
     * Reads the fields gain, q and bandwidthFactor directly, not the getters. getSummaryInfo uses
     * getGain, getQ and getReferenceFreq instead, so the two lists can differ when a subclass
     * overrides those methods.
     */
    public ArrayList<LabeledValue> getInfoItems() {
        final ArrayList<LabeledValue> p = new ArrayList<LabeledValue>();
        p.add(new LabeledValue(Messages.get("FltCascade"), Integer.toString(stage)));
        p.add(new LabeledValue(Messages.get("FltTopology"), topology.toString()) );
        p.add(new LabeledValue(Messages.get("FltGain"), Messages.format("FltGainParam2", ValueFormat.formatGeneral(gain), ValueFormat.formatGeneral(ValueFormat.toDecibels(gain)))));
        double q = this.q;
        p.add(new LabeledValue(Messages.get("FltQ"), ValueFormat.formatGeneral(q)));
        if (topology != Topology.LowpassTwoPoleRLC) {
            double qFactor = q <= 0.0 ? 1.0 : q;
            p.add(new LabeledValue(Messages.get("FltGBW"), ValueFormat.formatFrequency(gbwProduct(gain, bandwidthFactor, qFactor))));
        }
        return p;
    }

    /**
     * Unit-step response scaled by stepSize for the denominator b1·s² + b2·s + 1. It is
     * stepSize·(1 − e^(σt)(cosh βt + (b2/√disc)·sinh βt)) with σ = -b2/(2·b1) and β =
     * √disc/(2·b1). At t = 0 the sinh term is 0 and the cosh term is 1, so every curve starts at 0
     * and moves toward stepSize when σ < 0.
     */
    final static ArrayList sweepSecondOrder(double duration, double stepSize, double b1, double b2) {
        ArrayList result = new ArrayList(1000);
        double sigma = b2 * -0.5 / b1;
        double disc = b2 * b2 - b1 * 4.0;
        if (disc == 0.0) {
            // critically damped case
            double dt = duration / 1000.0;
            for (double t = 0.0; t < duration; t += dt) {
                double x = sigma * t;
                result.add(new Pair(t, stepSize * (1.0 + (x - 1.0) * Math.exp(x))));
            }
            return result;
        }
        Complex root = Complex.sqrt(disc);
        Complex beta = Complex.divideReal(root, b1 * 2.0);
        Complex scale = Complex.scalarOver(stepSize, root);
        double dt = duration / 1000.0;
        for (double t = 0.0; t < duration; t += dt) {
            double exp = Math.exp(sigma * t);
            Complex arg = Complex.scale(t, beta);
            Complex value = Complex.multiply(scale,
                    Complex.subtract(root, Complex.add(Complex.scale(b2 * exp, Complex.sinh(arg)), Complex.scale(exp, Complex.multiply(root, Complex.cosh(arg))))));
            result.add(new Pair(t, value.re));
        }
        return result;
    }

    /**
     * First-order rise with time constant b1. At t = b1 the value is stepSize·(1 − e⁻¹) ≈
     * 0.632·stepSize.
     */
    final static ArrayList sweepExpRise(double duration, double stepSize, double b1) {
        ArrayList result = new ArrayList(1000);
        double tsc = -b1;
        double dt = duration / 1000.0;
        for (double t = 0.0; t < duration; t += dt) {
            double r = stepSize * (1.0 - Math.exp(t / tsc));
            result.add(new Pair(t, r));
        }
        return result;
    }

    /**
     * First-order decay from stepSize with time constant b1. At t = b1 it has fallen to about
     * 0.368·stepSize.
     */
    final static ArrayList sweepExpDecay(double duration, double stepSize, double b1) {
        ArrayList result = new ArrayList(1000);
        double dt = duration / 1000.0;
        double tsc = -b1;
        for (double t = 0.0; t < duration; t += dt) {
            double r = stepSize * Math.exp(t / tsc);
            result.add(new Pair(t, r));
        }
        return result;
    }

    /**
     * Samples G/(1 + jωτ) with τ = zNode. The third ResponsePoint value is τ/(1 + (ωτ)²)·10⁶, the
     * group delay of that first-order section. npts = 0 gives an empty list.
     */
    final static ArrayList sweepLogFreqs(double start, double stop, int npts, double channelGain, double zNode) {
        boolean log;
        double f;
        ArrayList result;
        double n;
        Complex transferFn;

        log = false;
        double ln2 = Math.log(2.0);
        // a negative point count requests logarithmic spacing
        if (npts < 0) {
            log = true;
            npts = -npts;
            // Log spacing is done as even steps in log₂. Example: start 10, stop 1000 and npts -3
            // give 10, 100 and 1000 Hz.
            stop = Math.log(stop) / ln2;
            start = Math.log(start) / ln2;
        }
        result = new ArrayList(npts);
        n = (stop - start) / (npts - 1);
        for (int i = 0; i < npts; i++) {
            f = i * n + start;
            if (log) {
                f = Math.exp(f * ln2);
            }
            double wt = f * 2.0 * Math.PI * zNode;
            transferFn = Complex.scalarOver(channelGain, new Complex(1.0, wt));
            result.add(new ResponsePoint(f, transferFn, zNode * 1.0E6 / (1.0 + wt * wt)));
        }
        return result;
    }

    /**
     * jG/(1/(ωτ) + j) is equal to G·jωτ/(1 + jωτ), the first-order highpass. Its group delay is
     * the same as the lowpass's, τ/(1 + (ωτ)²).
     */
    final static ArrayList sweepLogHighpass(double start, double stop, int npts, double channelGain, double zNode) {
        boolean log;
        double f;
        ArrayList result;
        double n;
        Complex transferFn;

        log = false;
        double ln2 = Math.log(2.0);
        // a negative point count requests logarithmic spacing
        if (npts < 0) {
            log = true;
            npts = -npts;
            stop = Math.log(stop) / ln2;
            start = Math.log(start) / ln2;
        }
        result = new ArrayList(npts);
        n = (stop - start) / (npts - 1);
        for (int i = 0; i < npts; i++) {
            f = i * n + start;
            if (log) {
                f = Math.exp(f * ln2);
            }
            double wt = f * 2.0 * Math.PI * zNode;
            transferFn = Complex.divide(new Complex(0.0, channelGain), new Complex(1.0 / wt, 1.0));
            result.add(new ResponsePoint(f, transferFn, 1.0E6 * (zNode / (1.0 + wt * wt))));
        }
        return result;
    }

    /**
     * Samples the bandpass G·s/(b1·s² + b2·s + z1) at s = jω. Dividing the denominator by z1 gives
     * 1 − αω² + jω·ratio. The numerator s only adds a constant 90° of phase, so the third value is
     * the delay of that normalized denominator, ratio·(1 + x)/((1 − x)² + ω²·ratio²), scaled by
     * 10⁶.
     */
    final static ArrayList sweepLogBiquad(double start, double stop, int npts, double channelGain, double z1, double b1, double b2) {
        boolean log;
        ArrayList results;
        double n;
        Complex transferFn;

        double ratio = b2 / z1;
        double ratioSq = ratio * ratio;
        double alpha = b1 / z1;
        log = false;
        double ln2 = Math.log(2.0);
        // a negative point count requests logarithmic spacing
        if (npts < 0) {
            log = true;
            npts = -npts;
            stop = Math.log(stop) / ln2;
            start = Math.log(start) / ln2;
        }
        results = new ArrayList(npts);
        n = (stop - start) / (npts - 1);
        for (int i = 0; i < npts; i++) {
            double f = i * n + start;
            if (log) {
                f = Math.exp(f * ln2);
            }
            double w = f * 2.0 * Math.PI;
            double w2 = w * w;
            transferFn = Complex.divide(new Complex(0.0, w * channelGain), new Complex(z1 - w2 * b1, w * b2));
            double x = w2 * alpha;
            double num = x + 1.0;
            double den = 1.0 - x;
            results.add(new ResponsePoint(f, transferFn, ratio * num / (den * den + w2 * ratioSq) * 1.0E6));
        }
        return results;
    }

    /**
     * Samples the lowpass G/(cAlpha·s² + b1·s + 1) at s = jω. The third value is its group delay
     * b1·(1 + x)/((1 − x)² + ω²·b1²), scaled by 10⁶, with x = ω²·cAlpha.
     */
    final static ArrayList sweepLogRlc(double start, double stop, int npts, double channelGain, double cAlpha, double b1) {
        boolean log;
        ArrayList result;
        double n;
        Complex transferFn;

        double b1Sq = b1 * b1;
        log = false;
        double ln2 = Math.log(2.0);
        // a negative point count requests logarithmic spacing
        if (npts < 0) {
            log = true;
            npts = -npts;
            stop = Math.log(stop) / ln2;
            start = Math.log(start) / ln2;
        }
        result = new ArrayList(npts);
        n = (stop - start) / (npts - 1);
        for (int i = 0; i < npts; i++) {
            double f = i * n + start;
            if (log) {
                f = Math.exp(f * ln2);
            }
            double w = f * 2.0 * Math.PI;
            double w2 = w * w;
            double x = w2 * cAlpha;
            double den = 1.0 - x;
            transferFn = Complex.scalarOver(channelGain, new Complex(den, w * b1));
            result.add(new ResponsePoint(f, transferFn, b1 * (x + 1.0) / (den * den + w2 * b1Sq) * 1.0E6));
        }
        return result;
    }

    /**
     * Step response for the highpass with denominator b1·s² + b2·s + 1. It evaluates
     * (stepSize/b1)·e^(σt)(cosh βt − (b2/√disc)·sinh βt). Both branches start at stepSize/b1 at t
     * = 0. As disc goes to zero, the general bracket tends to 1 + σt, which matches the critically
     * damped branch.
     */
    final static ArrayList sweepSecondOrderHighpass(double duration, double stepSize, double b1, double b2) {
        ArrayList result = new ArrayList(1000);
        double sigma = b2 * -0.5 / b1;
        double disc = b2 * b2 - b1 * 4.0;
        if (disc == 0.0) {
            // critically damped case
            double amp = stepSize / b1;
            double dt = duration / 1000.0;
            for (double t = 0.0; t < duration; t += dt) {
                double x = sigma * t;
                result.add(new Pair(t, amp * (1.0 + x) * Math.exp(x)));
            }
            return result;
        }
        Complex root = Complex.sqrt(disc);
        Complex beta = Complex.divideReal(root, b1 * 2.0);
        Complex scale = Complex.scalarOver(stepSize / b1, root);
        double dt = duration / 1000.0;
        for (double t = 0.0; t < duration; t += dt) {
            double exp = Math.exp(sigma * t);
            Complex arg = Complex.scale(t, beta);
            Complex value = Complex.scale(exp,
                    Complex.multiply(scale, Complex.subtract(Complex.multiply(root, Complex.cosh(arg)), Complex.scale(b2, Complex.sinh(arg)))));
            result.add(new Pair(t, value.re));
        }
        return result;
    }

    /**
     * Multiplying through by x shows that the transfer function equals G·cAlpha·s²/(cAlpha·s² +
     * b1·s + 1) at s = jω. It shares the denominator of sweepLogRlc, so the delay formula is the
     * same. x is zero at f = 0, which makes 1/x infinite, so the sweep needs f > 0.
     */
    final static ArrayList sweepLogHighpassRlc(double start, double stop, int npts, double channelGain, double cAlpha, double b1) {
        boolean log;
        Complex transferFn;
        ArrayList result;
        double n;

        double ratio = b1 / cAlpha;
        double b1Sq = b1 * b1;
        log = false;
        double ln2 = Math.log(2.0);
        // a negative point count requests logarithmic spacing
        if (npts < 0) {
            log = true;
            npts = -npts;
            stop = Math.log(stop) / ln2;
            start = Math.log(start) / ln2;
        }
        n = (stop - start) / (npts - 1);
        result = new ArrayList(npts);
        for (int i = 0; i < npts; i++) {
            double f = i * n + start;
            if (log) {
                f = Math.exp(f * ln2);
            }
            double w = f * 2.0 * Math.PI;
            double w2 = w * w;
            double x = w2 * cAlpha;
            transferFn = Complex.scalarOver(channelGain, Complex.add(1.0 - 1.0 / x, Complex.scalarOver(ratio, new Complex(0.0, w))));
            double num = x + 1.0;
            double den = 1.0 - x;
            result.add(new ResponsePoint(f, transferFn, b1 * num / (den * den + w2 * b1Sq) * 1.0E6));
        }
        return result;
    }

    /**
     * getSchematic calls this first, then applies getParameters to the returned elements.
     */
    public abstract ArrayList buildSchematic();
    
    public final ArrayList getSchematic() {
        // Parameters are applied after the elements are built, so component values overwrite what
        // buildSchematic set.
        final ArrayList elements = buildSchematic();
        applyParameters(elements, getParameters());
        return elements;
    }

    /**
     * Empty hooks; subclasses in this package may override them.
     */
    void adjustResponse(ArrayList response) {
    }

    void adjustStepResponse(ArrayList points) {
    }

    /**
     * gainPartner maps a standard value to the ideal partner value. gainError gives the signed
     * residual for a candidate partner and a value. Both gain-pair searches compare that residual,
     * with findGainPairs checking it against a fraction of the tolerance.
     */
    abstract double gainPartner(double value);

    abstract double gainError(double partner, double value);

    /**
     * Steps through the given standard value table around the given
     * value and collects the pairs whose residual lies within the
     * given percentage tolerance.
     **/
    public ArrayList findGainPairs(double tolerance, double center, double[] etable) {
        double exp;
        double value;
        ArrayList table;
        double tol;

        table = new ArrayList(0);
        // A gain of zero or below yields no pairs.
        if (this.gain <= 0.0) {
            return table;
        }
        // A tolerance given in percent, so 1 becomes 0.01.
        tol = 0.01 * tolerance;
        exp = ESeries.decadeFactor(center * 0.8, etable);
        int p = ESeries.insertionIndex(center * 0.8 / exp, etable);
        int index;
        // An insertion index past the end of the table means the start value lies in the next
        // decade, so the search wraps to index 0 and multiplies the decade factor by 10.
        if (p >= etable.length) {
            p -= etable.length;
            exp *= 10.0;
        }
        // The scan covers 0.8·center to 1.2·center in table steps, moving to the next
        // decade when the table runs out.
        double limit = center * 1.2;
        double[] rv = new double[2];
        for (value = etable[p] * exp; value <= limit; value = etable[p] * exp) {
            // The return value of nearestNeighbours is used as the number of filled entries in rv.
            // The do-while reads them from the last to the first.
            index = ESeries.nearestNeighbours(gainPartner(value), etable, rv);
            do {
                index--;
                double av = rv[index];
                double residual = gainError(av, value);
                if (Math.abs(residual) <= tol) {
                    table.add(new Triplet(av, value, residual));
                }
            } while (index > 0);
            p++;
            if (p >= etable.length) {
                exp *= 10.0;
                p = 0;
            }
        }
        return table;
    }

    /**
     * Searches one decade for the standard values whose best partner has the smallest absolute
     * residual, with no tolerance cutoff. minT starts at Double.MAX_VALUE, so the first finite
     * residual is always kept.
     */
    public final ArrayList findBestGainPairs(double start, double[] etable) {
        double exp;
        double value;
        ArrayList result;
        double minT = Double.MAX_VALUE;
        result = new ArrayList(2);
        exp = ESeries.decadeFactor(start, etable);
        int p = ESeries.insertionIndex(start / exp, etable);
        if (p >= etable.length) {
            p -= etable.length;
            exp *= 10.0;
        }
        // This scans one decade, from start up to but excluding 10·start.
        double limit = start * 10.0;
        double[] rv = new double[2];
        for (value = etable[p] * exp; value < limit; value = etable[p] * exp) {
            int index;
            double partner = gainPartner(value);
            index = ESeries.nearestNeighbours(partner, etable, rv);
            do {
                index--;
                double av = rv[index];
                double r = Math.abs(gainError(av, value));
                // Ties with the current minimum are kept and a strictly smaller residual clears
                // the list. Each hit appends a pair: (gainPartner result, value, 0) and (neighbour,
                // value, residual). A NaN residual never matches.
                if (r <= minT) {
                    if (r < minT) {
                        result.clear();
                    }
                    minT = r;
                    Triplet trp = new Triplet(partner, value, 0.0);
                    result.add(trp);
                    trp = new Triplet(av, value, minT);
                    result.add(trp);
                }
            } while (index > 0);
            if (++p >= etable.length) {
                exp *= 10.0;
                p = 0;
            }
        }
        return result;
    }

    /**
     * Does nothing here; a subclass can override it to take parameter changes.
     */
    public void setParam(String paramName, double paramValue) {
    }

    /**
     * Shows the Q row only when Q is positive. GBW still uses that Q unchanged, so a Q of 0 gives
     * a GBW of 0 instead of the 1.0 substitute that getInfoItems uses.
     */
    public ArrayList<LabeledValue> getSummaryInfo() {
        double q, g;
        final ArrayList<LabeledValue> params = new ArrayList<LabeledValue>();
        params.add(new LabeledValue(Messages.get("FltTopology"), topology.toString()));
        g = getGain();
        params.add(new LabeledValue(Messages.get("FltGain"), Messages.format("FltGainParam2", ValueFormat.formatGeneral(g), ValueFormat.formatGeneral(ValueFormat.toDecibels(g)))));
        q = getQ();
        if (q > 0.0) {
            params.add(new LabeledValue(Messages.get("FltQ"), ValueFormat.formatGeneral(q)));
        }
        if (topology != Topology.LowpassTwoPoleRLC) {
            params.add(new LabeledValue(Messages.get("FltGBW"), ValueFormat.formatFrequency(gbwProduct(g, getReferenceFreq(), q))));
        }
        return params;
    }


    /***
     * 
     * @return 
     * a logarithmic response sweep spanning two decades on either side
     * of the reference frequency
     **/
    public final ArrayList buildDefaultSweep() {
        double refFrequency = getReferenceFreq();
        // Both ends are rounded to whole decades. For example, a reference of 3000 Hz gives
        // log10(30) ≈ 1.48, which rounds to 10 Hz, and log10(3·10⁵) ≈ 5.48, which rounds to 10⁵
        // Hz. The -1000 asks for 1000 log-spaced points. The lower end is never below 0.01 Hz.
        return sampleResponse(Math.max(0.01, Math.pow(10.0, Math.round(Math.log10(refFrequency / 100.0)))),
                Math.pow(10.0, Math.round(Math.log10(refFrequency * 100.0))), -1000);
    }

    final String describeSchematicGain() {
        final double gain = getGain();
        return Messages.format(Messages.get("FltSchGain2"), ValueFormat.formatGeneral(gain), 
                ValueFormat.formatGeneral(ValueFormat.toDecibels(gain)));
    }

    final String describeCutoff() {
        return Messages.format(Messages.get("FltSchCutoffFreq1"), ValueFormat.formatFrequency(getReferenceFreq()));
    }

    final String describeCenter() {
        return Messages.format(Messages.get("FltSchCenterFreq1"), ValueFormat.formatFrequency(getReferenceFreq()));
    }
    
    /**
     * For example, q = 1 gives about 1.272 times the reference frequency. A Q of zero or below
     * returns the unstable message without calling rootFactor.
     */
    final String describeFreq3dB() {
        double q=getQ();

        if (q > 0.0) {
            return Messages.format(Messages.get("FltSchFreq3dB1"), ValueFormat.formatFrequency(getReferenceFreq() * rootFactor(q)));
        }
        return Messages.get("FltUnstable");
    }

    /**
     * The highpass counterpart divides by the same factor, so q = 1 gives about 0.786 times the
     * reference frequency.
     */
    final String describeFreq3dBInv() {
        double q=getQ();

        if (q > 0.0) {
            return Messages.format(Messages.get("FltSchFreq3dB1"), ValueFormat.formatFrequency(getReferenceFreq() / rootFactor(q)));
        }
        return Messages.get("FltUnstable");
    }

    /**
     * Uses the same q > 0 test as the 3 dB descriptions, so all three report instability together.
     */
    final String describeQ() {
        final double q=this.getQ();
        if (q > 0.0) {
            return Messages.format(Messages.get("FltSchQ1"), ValueFormat.formatGeneral(q));
        }
        return Messages.get("FltUnstable");
    }
}
