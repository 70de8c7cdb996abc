/*
 * Models one inverting first-order allpass section whose phase and delay are set by the R1·C1
 * product and whose gain is R3/R2. The constructor fixes the frequency scale rScale and derives
 * ideal values with R1·C1 = 1/rScale. computeValues, computeParamResponse and
 * computeComponentResponse later overwrite the ideal and standard fields. The response, delay and
 * reference-frequency methods read only the standard ones.
 */
package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;
import java.util.Iterator;

final class AllpassOnePoleStage extends FilterStage {
    private static final long serialVersionUID = -2694164267848375565L;
    /* Frequency scale factor of the stage pole */
    private final double rScale;
    /* Stage parameters (ideal values) */
    private double r1Ideal, r2Ideal, r3Ideal, c1Ideal;
    /* Stage parameters (standard values) */
    private double r1Std, r2Std, r3Std, c1Std;

    AllpassOnePoleStage(int i, double maxFreq, Pole p, double corner) {
        super(Topology.AllpassOnePole, i, p);

        // -1 marks a value not yet computed; the computeValues call at the end of the constructor
        // sets all eight.
        r1Ideal = r2Ideal = r3Ideal = c1Ideal = -1;
        r1Std = r2Std = r3Std = c1Std = -1;
        // Scale factor for f (and thereby s)
        rScale = p.real * maxFreq;
        // With gain 1 the ideal branch of computeValues makes R3 equal to R2, giving unity
        // magnitude at every frequency.
        q = 0.5;
        gain = 1;
        // Calculate the stage parameters
        this.bandwidthFactor = coefC * corner;
        computeValues(null, null, null);
    }

    @Override
    public boolean isInverting() {
        return true;
    }

    /* Returns the RC time constant of the circuit */
    private double getTimeConstant() {
        return r1Std * c1Std;
    }

    /* Frequency at which the stage shifts the phase by 90 degrees */
    @Override
    double getReferenceFreq() {
        // At ω = 1/(R1·C1) the transfer (−A + jωτ)/(1 + jωτ) used in sampleResponse equals j when
        // A is 1, hence the 90 degree label.
        return 1 / (2 * Math.PI * getTimeConstant());
    }

    /* Group delay at the stage corner frequency */
    private double getGroupDelay() {
        // Delay 2τ/(1 + (ωτ)²) taken at bandwidthFactor: τ = 1 ms gives about 2 ms near DC and
        // half that where ωτ = 1.
        double tau = getTimeConstant();
        double omega = 2.0 * Math.PI * bandwidthFactor * tau;

        return 2.0 * tau / (1.0 + omega * omega);
    }

    @Override
    public double gainPartner(double omega) {
        return gain * omega;
    }

    @Override
    public double gainError(double gain, double omega) {
        // Relative error of gain/omega against the stage gain, pairing with gainPartner: stage
        // gain 1, omega 2 and a measured 2.2 give (1.1 − 1) / 1 = 0.1.
        return (gain / omega - this.gain) / this.gain;
    }

    /* Computes the component values, with or without E series rounding */
    @Override
    public void computeValues(double eSeriesC[], double eSeries[],
        double eSeriesS[]) {
        // The series search runs only when both resistor and capacitor tables are given; otherwise
        // ideal values are derived first and rounded afterwards.
        if(eSeries != null && eSeriesC != null) {
            double gainFactor = 10000;
            // Entry 0 holds the ideal gain pair and entry 1 the standard pair, each with R3 in
            // first and R2 in second.
            ArrayList gainSolutions = findBestGainPairs(gainFactor, eSeries);

            // Compute the E series adjusted gain resistors
            r2Ideal = ((Triplet) gainSolutions.get(0)).second;
            r3Ideal = ((Triplet) gainSolutions.get(0)).first;
            r2Std = ((Triplet) gainSolutions.get(1)).second;
            r3Std = ((Triplet) gainSolutions.get(1)).first;
            // Search standard R1/C1 pairs, with R1 below gainFactor, for the
            // time constant nearest to the ideal one
            int rIndex;
            double tauError, minError = Double.MAX_VALUE;
            double rBase = ESeries.decadeFactor(1000, eSeries), rIdeal, cIdeal;
            // Target time constant; every candidate R1·C1 is compared with it.
            double tau = 1.0 / rScale;
            double neighbors[] = new double[2];

            // Starts at the first table value at or above 1000 ohms; an index equal to the table
            // length means that value lies past the last entry, so it wraps into the next decade.
            rIndex = ESeries.insertionIndex(1000 / rBase, eSeries);
            if(rIndex >= eSeries.length) {
                rIndex -= eSeries.length;
                rBase *= 10;
            }
            // Only R1 values below gainFactor are tried. For τ = 1 ms, R1 = 1000 wants 1 µF and R1
            // = 1200 wants 833 nF; the pair whose standard C leaves the smallest |R1·C − τ| wins.
            while((rIdeal = eSeries[rIndex] * rBase) < gainFactor) {
                cIdeal = tau / rIdeal;
                // k is the count of neighbours filled in, and the do-while visits them from k−1
                // down to 0.
                int k = ESeries.nearestNeighbours(cIdeal, eSeriesC, neighbors);

                do {
                    k--;
                    double cStd = neighbors[k];

                    if((tauError = Math.abs(rIdeal * cStd - tau)) < minError) {
                        minError = tauError;
                        r1Std = rIdeal;
                        // R1 is already a table value here, so its ideal and standard values
                        // match, while c1Ideal keeps the exact capacitance for that R1.
                        r1Ideal = rIdeal;
                        c1Ideal = cIdeal;
                        c1Std = cStd;
                    }
                } while(k > 0);
                // Next standard value for R1
                if(++rIndex >= eSeries.length) {
                    rBase *= 10;
                    rIndex = 0;
                }
            }
        } else {
            // Ideal values
            c1Ideal = toleranceStep(bandwidthFactor / coefC);
            // R1 follows from C1 so that R1·C1 = 1/rScale: rScale = 1000 and C1 = 100 nF give R1 =
            // 10 kΩ.
            r1Ideal = 1.0 / (rScale * c1Ideal);
            r2Ideal = 10000;
            // R3 = R2·gain keeps getGain equal to the stage gain before rounding.
            r3Ideal = r2Ideal * gain;
            // Standard values
            c1Std = ESeries.roundNearest(c1Ideal, eSeriesC);
            r1Std = ESeries.roundNearest(r1Ideal, eSeries);
            r2Std = ESeries.roundNearest(r2Ideal, eSeries);
            r3Std = ESeries.roundNearest(r3Ideal, eSeries);
        }
    }

    @Override
    public void computeComponentResponse(Component2 neighbors[],
        double eSeriesC[], double eSeries[], double eSeriesS[])
        throws FilterException {
        // Only R2 and R3 may be set here; any other name aborts with that name as the message. The
        // value comes from sensitivity and serves unrounded as both ideal and standard.
        for(Component2 neighbor : neighbors)
            switch(neighbor.name) {
            default:
                throw new FilterException(neighbor.name);
            case "R2":
                r2Ideal = neighbor.sensitivity;
                break;
            case "R3":
                r3Ideal = neighbor.sensitivity;
                break;
            }
        r2Std = r2Ideal;
        r3Std = r3Ideal;
    }

    @Override
    public void computeParamResponse(String param, double value,
        double eSeriesC[], double eSeries[], double eSeriesS[]) {
        // Look up which parameter has changed
        switch(param) {
        // An unknown parameter rebuilds the ideal design from scratch.
        default:
            computeValues(null, null, null);
            return;
        case "C1":
            c1Ideal = value;
            // Editing R1 or C1 moves the other to keep R1·C1 = 1/rScale; editing R2 or R3 moves
            // its partner to keep R3/R2 = gain.
            r1Ideal = 1.0 / (rScale * c1Ideal);
            break;
        case "R1":
            r1Ideal = value;
            c1Ideal = 1.0 / (rScale * r1Ideal);
            break;
        case "R2":
            r2Ideal = value;
            r3Ideal = r2Ideal * gain;
            break;
        case "R3":
            r3Ideal = value;
            r2Ideal = r3Ideal / gain;
            break;
        }
        // Compute the rounded parameters
        c1Std = "C1".equals(param) ? c1Ideal : ESeries.roundNearest(c1Ideal,
            eSeriesC);
        // The edited part keeps its entered value; only the others are rounded to the series.
        r1Std = "R1".equals(param) ? r1Ideal : ESeries.roundNearest(
            r1Ideal, eSeries);
        r2Std = "R2".equals(param) ? r2Ideal : ESeries.roundNearest(r2Ideal,
            eSeries);
        r3Std = "R3".equals(param) ? r3Ideal : ESeries.roundNearest(r3Ideal,
            eSeries);
    }

    /* Returns the filter stage parameters */
    @Override
    public ArrayList getParameters() {
        ArrayList params = new ArrayList();

        params.add(new Component2(this, 1, "C1", c1Ideal, c1Std));
        params.add(new Component2(this, 2, "R1", r1Ideal, r1Std));
        params.add(new Component2(this, 2, "R2", r2Ideal, r2Std));
        params.add(new Component2(this, 2, "R3", r3Ideal, r3Std));
        // Minimum opamp GBW required for this stage
        double bandwidth = gbwProduct(gain, bandwidthFactor, q);
        params.add(new Component2(this, 4, "U1", bandwidth, bandwidth));
        // Formatted text entries
        params.add(new Component2(this, "Gain", describeSchematicGain()));
        params.add(new Component2(this, "Freq", Messages.format(
            "FltSchAllpassFreq2", ValueFormat.formatFrequency(getReferenceFreq()),
            ValueFormat.formatDegrees(90))));
        double delay = getGroupDelay();
        params.add(new Component2(this, "Delay", Messages.format("FltSchDelay3",
            ValueFormat.formatTime(delay), ValueFormat.formatDegrees(ValueFormat
                .phaseDelay(bandwidthFactor, delay)), ValueFormat.formatFrequency(bandwidthFactor))));
        return params;
    }

    @Override
    public Component2 findComponent(String name) {
        switch(name) {
        default:
            return null;
        case "C1":
            return new Component2(this, 1, name, c1Ideal, c1Std);
        case "R1":
            return new Component2(this, 2, name, r1Ideal, r1Std);
        case "R2":
            return new Component2(this, 2, name, r2Ideal, r2Std);
        case "R3":
            return new Component2(this, 2, name, r3Ideal, r3Std);
        case "U1":
            double bandwidth = gbwProduct(gain, bandwidthFactor, q);

            return new Component2(this, 4, name, bandwidth, bandwidth);
        }
    }

    /* Returns the gain setting components */
    @Override
    public Component2[] getComponents() {
        return new Component2[] {
            new Component2(this, 2, "R2", r2Ideal, r2Std),
            new Component2(this, 2, "R3", r3Ideal, r3Std) };
    }

    @Override
    public double getGain() {
        // Magnitude of the inverting gain, from standard values.
        return r3Std / r2Std;
    }

    @Override
    public ArrayList sampleResponse(double start, double end, int num) {
        ArrayList response = new ArrayList();
        // Get the filter gain
        double avl = getGain();
        // Time constant
        double tau = r1Std * c1Std, omega;
        // Logarithmic scaling
        boolean logScaling = false;
        // Log scaling factor
        double logK = Math.log(2);
        // Build the response by points
        if(num < 0) {
            // A negative num asks for |num| points spaced evenly in base-2 logarithm; each x is
            // mapped back with 2^x.
            logScaling = true;
            num = -num;
            start = Math.log(start) / logK;
            end = Math.log(end) / logK;
        }
        // The span is divided into num − 1 gaps so that both start and end are sampled.
        double increment = (end - start) / (num - 1.0);

        for(int i = 0; i < num; ++i) {
            // Compute a response point
            double x = i * increment + start;

            if(logScaling)
                x = Math.pow(Math.E, x * logK);
            // omega here is the normalized ωτ, not a radian frequency; the delay stored beside it
            // is 2τ/(1 + (ωτ)²) in microseconds.
            omega = x * 2.0 * Math.PI * tau;
            Complex h = Complex.divide(new Complex(-avl, omega), new Complex(1.0,
                omega));

            response.add(new ResponsePoint(x, h, tau * 2.0
                / (1.0 + omega * omega) * 1e6));
        }
        // Only the first stage faces the filter input, so only it records input impedance.
        if(stage == 1) {
            // First stage: also compute |(1 + jwR1C1) / (1/R2 + jwC1)|
            double conductance = 1.0 / r2Std;

            for(Iterator i = response.iterator(); i.hasNext();) {
                ResponsePoint point = (ResponsePoint) i.next();

                // Here omega is the true radian frequency, because tau and C1 multiply it
                // explicitly below.
                omega = point.frequency * 2.0 * Math.PI;
                Complex c = Complex.divide(new Complex(1.0, omega * tau),
                    new Complex(conductance, c1Std * omega));

                point.inputImpedance = c.abs();
            }
        }
        return response;
    }

    @Override
    public ArrayList stepResponse(double duration) {
        ArrayList response = new ArrayList();
        // rc is negated so that exp(t/rc) decays; the output starts at (A+1) − A = 1 and settles
        // at −A, e.g. −1 for unity gain.
        double t, rc = -getTimeConstant();
        double avl = getGain();
        double gain = avl + 1.0;
        int dots = 1000;
        double dt = duration / dots;

        for(t = 0; t < duration; t += dt) {
            double v = gain * Math.exp(t / rc) - avl;

            response.add(new Pair(t, v));
        }
        return response;
    }

    @Override
    public ArrayList getInfoItems() {
        ArrayList items = super.getInfoItems();
        String desc;

        desc = Messages.format("FltFreq1", ValueFormat.formatDegrees(90));
        items.add(new LabeledValue(desc, ValueFormat
            .formatFrequency(getReferenceFreq())));
        double delay = getGroupDelay();
        desc = Messages.format("FltDelay1", ValueFormat.formatFrequency(bandwidthFactor));
        items.add(new LabeledValue(desc, String.format("%s / %s", ValueFormat
            .formatTime(delay), ValueFormat.formatDegrees(ValueFormat
                .phaseDelay(bandwidthFactor, delay)))));
        return items;
    }

    @Override
    public ArrayList buildSchematic() {
        return SchematicElement.buildAllpassOnePole();
    }
}
