package filter;

import circuit.schematic.SchematicElement;
import circuit.units.Complex;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * First-order fully differential high-pass filter.
 */
final class HighpassOnePoleStage extends FilterStage {
    private static final long serialVersionUID = -1386113033144119480L;
    /**
     * -1.0 marks a value not yet computed. The constructor fills every field before the object is
     * used.
     */
    private double c1Value = -1.0;
    private double r1Value = -1.0;
    private double r2Value = -1.0;
    private double c1Nominal = -1.0;
    private double r1Nominal = -1.0;
    private double r2Nominal = -1.0;

    /**
     * Class constructor.
     *
     * @param n             Stage number count.
     * @param curPole       The pole.
     * @param gain          DC (or HF) gain.
     * @param cutoff        DC (or HF) corner frequency.
     */
    HighpassOnePoleStage(int n, Pole curPole, double gain, double cutoff) {
        super(Topology.HighpassOnePoleFD, n, curPole);

        // Fixed at 0.5 for a first-order stage. gbwProduct uses it for U1.
        q = 0.5;
        this.gain = gain;

        // Stored so that bandwidthFactor * coefC gives the requested cutoff again, as
        // computeValues relies on.
        bandwidthFactor = cutoff/coefC;
        computeValues(null, null, null);
    }

    @Override
    public final boolean isInverting() {
        return true;
    }

    /**
     * Scales the radian frequency by the stage gain.
     *
     * @param radFreq   Radian frequency.
     * @return  The gain multiplied by {@code radFreq}.
     */
    @Override
    public final double gainPartner(double radFreq) {
        return gain*radFreq;
    }

    /**
     * Computes the relative deviation of {@code radFreq / w} from the gain.
     *
     * @param radFreq   Radian frequency.
     * @param w         Radian cut-off frequency.
     * @return  The value of the difference.
     */
    @Override
    public final double gainError(double radFreq, double w) {
        return (radFreq/w - gain)/gain;
    }

    /**
     * Computes the component values (including preferred values) for this
     * filter stage.
     *
     * @param cSeries       Capacitor series.
     * @param rSeries       Resistor series.
     * @param rSeriesVert   Not used.
     */
    @Override
    public final void computeValues(double[] cSeries, double[] rSeries,
            double[] rSeriesVert) {

        // A null rSeries selects ideal mode. C1 comes from the tolerance step and R1 from C1, so
        // R1·C1 = 1/(2π·w·coefA), the same product k used below. Only C1 is rounded, and R2 =
        // gain·R1 sets the stage gain.
        if (rSeries == null) {
            // set ideal component values
            double w = bandwidthFactor * coefC;
            double step = toleranceStep(w);
            c1Value = step / coefA;
            r1Value = 1.0 / (w * (2.0 * Math.PI) * step);
            r2Value = gain * r1Value;

            // round to preferred values
            c1Nominal = ESeries.roundNearest(c1Value, cSeries);
            r1Nominal = r1Value;
            r2Nominal = r2Value;

            return;
        }

        double k;

        // set ideal component values
        k = 1.0 / (2.0 * Math.PI * bandwidthFactor * coefC * coefA);

        // Entries alternate ideal then nominal, so the list is read in pairs. In each triplet,
        // second is R1 and first is R2.
        ArrayList pairs = findBestGainPairs(1000.0, rSeries);
        double dist;
        double bestDist = Double.MAX_VALUE;

        // the list holds pairs of ideal and nominal resistor values
        int i = 0;
        int size = pairs.size();
        Triplet rgData;
        Triplet rgNominal;
        while (i < size) {
            rgData = (Triplet)pairs.get(i++);
            rgNominal = (Triplet)pairs.get(i++);

            // find C1 associated to this R1
            double c1 = k / rgNominal.second;
            double c1Rounded = ESeries.roundNearest(c1, cSeries);
            // Keeps the pair whose rounded C1 brings R1·C1 closest to k. The strict < keeps the
            // first pair among ties. An empty list leaves all values as they were.
            dist = Math.abs(rgNominal.second * c1Rounded - k);
            if (dist < bestDist) {
                bestDist = dist;
                c1Value = c1;
                c1Nominal = c1Rounded;
                r1Value = rgData.second;
                r1Nominal = rgNominal.second;
                r2Value = rgData.first;
                r2Nominal = rgNominal.first;
            }
        }
    }

    /**
     * Computes the component values (including preferred values) for this
     * filter stage.
     *
     * @param comp          Components whose values are imposed.
     * @param cSeries       Capacitor series.
     * @param rSeries       Not used.
     * @param rSeriesVert   Not used.
     */
    @Override
    public final void computeComponentResponse(Component2[] comp,
            double[] cSeries, double[] rSeries, double[] rSeriesVert)
            throws FilterException {
        // set values
        for (Component2 aComp : comp) {
            // Only R1 and R2 may be imposed. Any other name throws with that name as the message,
            // and any earlier assignment in the loop stays in effect.
            switch (aComp.name) {
                case "R1":
                    r1Value = aComp.sensitivity;
                    break;
                case "R2":
                    r2Value = aComp.sensitivity;
                    break;
                default:
                    throw new FilterException(aComp.name);
            }
        }

        // compute C
        c1Value = 1.0 / (2.0 * Math.PI * bandwidthFactor * coefC * coefA * r1Value);

        // save values
        r1Nominal = r1Value;
        // Imposed resistors are kept exact; only C1 is rounded to the series.
        r2Nominal = r2Value;
        c1Nominal = ESeries.roundNearest(c1Value, cSeries);
    }

    /**
     * Computes the component values (including preferred values) for this
     * filter stage.
     *
     * @param valueName     Component2 name.
     * @param newValue      New value of the component.
     * @param cSeries       Preferred value series.
     * @param rSeries       Preferred value series.
     * @param rSeriesVert   Not used.
     */
    @Override
    public final void computeParamResponse(String valueName, double newValue,
            double[] cSeries, double[] rSeries, double[] rSeriesVert) {
        // set values
        switch(valueName) {
            // Each case keeps R1·C1 = 1/(2π·bandwidthFactor·coefC·coefA) and R2 = gain·R1,
            // deriving the other two parts from the edited one.
            case "R1":
                r1Value = newValue;
                c1Value = 1.0 / (2.0 * Math.PI * bandwidthFactor * coefC *
                    newValue * coefA);
                r2Value = gain * r1Value;
                break;
            case "R2":
                r2Value = newValue;
                r1Value = newValue / gain;
                c1Value = 1.0 / (2.0 * Math.PI * bandwidthFactor * coefC * coefA *
                    r1Value);
                break;
            case "C1":
                c1Value = newValue;
                r1Value = 1.0 / (2.0 * Math.PI * bandwidthFactor * coefC * newValue *
                    coefA);
                r2Value = gain * r1Value;
                break;
            default:
                // An unknown name restores the ideal values and returns before the rounding below.
                computeValues(null, null, null);
                return;
        }

        // save values
        c1Nominal = "C1".equals(valueName) ? c1Value :
            ESeries.roundNearest(c1Value, cSeries);
        r1Nominal = "R1".equals(valueName) ? r1Value :
            ESeries.roundNearest(r1Value, rSeries);
        r2Nominal = "R2".equals(valueName) ? r2Value :
            ESeries.roundNearest(r2Value, rSeries);
    }

    /**
     * Returns a list of both the ideal and (eventually) the nominal component
     * values for this filter stage.
     *
     * @return  The list of the component values.
     */
    @Override
    public final ArrayList getParameters() {
        ArrayList values = new ArrayList();

        // set values
        values.add(new Component2(this, 1, "C1", c1Value, c1Nominal));
        values.add(new Component2(this, 2, "R1", r1Value, r1Nominal));
        values.add(new Component2(this, 2, "R2", r2Value, r2Nominal));
        double gbw = gbwProduct(gain, bandwidthFactor, q);
        values.add(new Component2(this, 4, "U1", gbw, gbw));
        values.add(new Component2(this, "Gain", describeSchematicGain()));
        values.add(new Component2(this, "Freq", describeCutoff()));

        return values;
    }

    /**
     * Looks to this filter stage for the component with the given identifier.
     *
     * @param name  The identifier of the component.
     * @return  A {@code Component2} object containing the selected component.
     */
    @Override
    public final Component2 findComponent(String name) {
        double value;

        switch (name) {
            case "C1":
                return new Component2(this, 1, name, c1Value, c1Nominal);
            case "R1":
                return new Component2(this, 2, name, r1Value, r1Nominal);
            case "R2":
                return new Component2(this, 2, name, r2Value, r2Nominal);
            case "U1":
                value = gbwProduct(gain, bandwidthFactor, q);
                return new Component2(this, 4, name, value,
                    value);
            default:
                return null;
        }
    }

    @Override
    public final Component2[] getComponents() {
        // Only the resistors are listed, matching computeComponentResponse, which rejects any
        // other name.
        return new Component2[] {
            new Component2(this, 2, "R1", r1Value, r1Nominal),
            new Component2(this, 2, "R2", r2Value, r2Nominal)
        };
    }

    /**
     * Returns the voltage gain for this filter stage.
     *
     * @return  The ratio R2 / R1 of the nominal values.
     */
    @Override
    public final double getGain() {
        // Uses nominal values, so the sampled response reflects the rounded parts.
        return r2Nominal / r1Nominal;
    }

    /**
     * Computes the transfer function in mathematical form.
     *
     * @param fstart    Starting frequency.
     * @param fend      Final frequency.
     * @param np        Number of points.
     * @return  The sampled data.
     */
    @Override
    public final ArrayList sampleResponse(double fstart, double fend, int np) {
        ArrayList response;
        ListIterator iter;
        ResponsePoint sample;
        double factor;
        double w;
        double tau1;
        double tau2;
        Complex complA;
        Complex complB;
        double gain;

        // The gain enters the sweeps negated, with R1·C1 as the time constant.
        gain = -getGain();
        tau1 = c1Nominal * r1Nominal;
        response = sweepLogHighpass(fstart, fend, np, gain, tau1);

        // the first stage stores |(1 + j w tau1) / (j w tau2)| in each sample
        if (stage == 1) {
            tau2 = 0.5 * c1Nominal;
            iter = response.listIterator();
            while (iter.hasNext()) {
                sample = (ResponsePoint)iter.next();
                w = sample.frequency * (2.0 * Math.PI);

                complA = new Complex(1.0, tau1 * w);
                complB = new Complex(0.0, tau2 * w);
                complA = Complex.divide(complA, complB);
                factor = complA.abs();

                sample.inputImpedance = factor;
            }
        }

        return response;
    }

    /**
     * Samples the response up to {@code fend}.
     *
     * @param fend  The upper bound of the sampled range.
     * @return  The sampled data.
     */
    @Override
    public final ArrayList stepResponse(double fend) {
        double gain;
        double tau1;

        gain = -getGain();
        tau1 = c1Nominal * r1Nominal;
        return sweepExpDecay(fend, gain, tau1);
    }

    /**
     * Builds the schematic view of this filter stage.
     *
     * @return  A new schematic view of this filter stage.
     */
    @Override
    public final ArrayList buildSchematic() {
        return SchematicElement.buildHighpassOnePoleFullyDiff();
    }

    /**
     * Returns the reference frequency for this filter stage (corner frequency
     * or center frequency).
     *
     * @return  The reference frequency.
     */
    @Override
    final double getReferenceFreq() {
        // Derived from nominal parts. For example, 10 kΩ with 15.9 nF gives about 1 kHz.
        return 1.0 / (2.0 * Math.PI * r1Nominal * c1Nominal);
    }

    /**
     * Modifies the value of a component; non-positive values are ignored.
     *
     * @param paramId   Parameter identifier.
     * @param value     The new value of the parameter.
     */
    @Override
    public final void setParam(String paramId, double value) {
        // The negated test also rejects NaN.
        if (!(value > 0.0))
            return;

        // Unknown identifiers are ignored. The ideal and nominal values are both overwritten, and
        // the other parts are not recomputed.
        switch (paramId) {
            case "R1":
                r1Value = value;
                r1Nominal = value;
                break;
            case "R2":
                r2Value = value;
                r2Nominal = value;
                break;
            case "C1":
                c1Value = value;
                c1Nominal = value;
        }
    }

    /**
     * Returns a list of stage-specific values.
     *
     * @return  The list of stage-specific values.
     */
    @Override
    public final ArrayList getInfoItems() {
        ArrayList list = super.getInfoItems();

        // add corner frequency
        list.add(new LabeledValue(Messages.getString("FltCutoffFreq"),
            ValueFormat.formatFrequency(bandwidthFactor)));

        return list;
    }

    /**
     * Returns a list of stage-specific values.
     *
     * @return  The list of stage-specific values.
     */
    @Override
    public final ArrayList getSummaryInfo() {
        ArrayList list = super.getSummaryInfo();

        // add corner frequency
        list.add(new LabeledValue(Messages.getString("FltCutoffFreq"),
            ValueFormat.formatFrequency(getReferenceFreq())));

        return list;
    }
}
