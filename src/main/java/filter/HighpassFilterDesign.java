package filter;

import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

/**
 * Builds a high-pass filter as ceil(order / 2) cascaded stages and spreads the overall gain evenly
 * across them.
 */
public final class HighpassFilterDesign extends FilterDesign {
    private static final long serialVersionUID = 7968068372884403076L;
    /**
     * Class constructor.
     *
     * @param cspec     Filter design specifications.
     * @param approx    Approximation in the pass band.
     * @param topology  Filter topology.
     */
    HighpassFilterDesign(FilterSpec cspec, ResponseType approx,
            PoleTopology topology) {
        super(FilterType.Highpass, cspec, approx, topology);
    }

    /**
     * Synthesizes a high-pass filter. The maximum order is 10.
     */
    @Override
    public final void design() throws FilterException {
        int    n;
        double g;
        int    oddOrder = 0;
        Pole   pole;
        FilterStage stObj;

        // compute the minimum number of poles
        if (!spec.fixedOrder)
            spec.order = minimumOrder();

        // Orders outside 1 to 10 are rejected before any stage is built, so sections is left
        // unchanged.
        if (spec.order <= 0 || spec.order > 10) {
            String ex;
            if (spec.order > 10)
                ex = Messages.format("ExFilterOrderTooBig1",
                    Integer.toString(spec.order));
            else
                ex = Messages.format("ExFilterOrderGreaterThanMax1",
                    Integer.toString(10));
            throw new FilterException(ex);
        }

        // Each stage takes up to two poles. For example, order 5 gives 3 stages (one first-order
        // and two second-order), and order 4 gives 2.
        index = (int)Math.ceil(0.5 * spec.order);
        // Each stage gets the index-th root of the gain, so the product of the stage gains equals
        // spec.gain. For example, gain 8 over 3 stages gives 2 per stage, and gain 0.25 over 2
        // stages gives 0.5, which takes the g < 1 branches below.
        g = Math.pow(spec.gain, 1.0 / index);

        // an odd order needs a first-order stage
        if ((spec.order % 2) == 1)
            oddOrder = 1;

        // choose the poles and instantiate the stages
        for (n = 1; n <= index; ++n) {
            // The user's quality factor replaces the approximation pole only when the order is
            // fixed at exactly 2 and the quality is positive.
            if (!spec.fixedOrder || spec.order != 2 || spec.quality <= 0.0)
                pole = Pole.getPole(approximation, spec.order, n, spec.ripple);
            else
                pole = Pole.fromQuality(spec.quality);

            switch (topology) {
                case SallenKey:
                    // g is the same for every stage, so this choice is the same on every
                    // iteration. It matches the RealPoleNonInv case, which refuses a non-inverting
                    // stage below unity gain.
                    if (g >= 1.0) {   // stage gain of at least one
                        // use a non-inverting stage for the 1st order stage
                        if (oddOrder != 0 && n == 1)
                            stObj = new OnePoleHighpassNonInverting(n, pole, g,
                                spec.cornerFreq);
                        else
                            stObj = new HighpassTwoPoleSallenKey(n, pole, g,
                                spec.cornerFreq);
                    } else {          // stage gain below one
                        // use an inverting stage for the 1st order stage
                        if (oddOrder != 0 && n == 1)
                            stObj = new OnePoleHighpassInverting(n, pole, g,
                                spec.cornerFreq);
                        else
                            stObj = new HighpassTwoPoleSallenKey(n, pole, g,
                                spec.cornerFreq);
                    }
                    break;

                case MultipleFeedback_FullyDifferential:
                    // use a first-order fully differential stage for the 1st
                    // order stage
                    if (oddOrder != 0 && n == 1)
                        stObj = new HighpassOnePoleStage(n, pole, g,
                            spec.cornerFreq);
                    else
                        stObj = new HighpassTwoPoleMfbFilter(n, pole, g,
                            spec.cornerFreq);
                    break;

                case MultipleFeedback_SingleEndedInput:
                    // use a first-order inverting stage for the 1st order
                    // stage
                    if (oddOrder != 0 && n == 1)
                        stObj = new OnePoleHighpassInverting(n, pole, g,
                            spec.cornerFreq);
                    else
                        stObj = new MfbHighpassTwoPole(n, pole, g,
                            spec.cornerFreq);
                    break;

                // In the real-pole topologies every one of the index stages is first-order,
                // whatever the parity of the order.
                case RealPole_FullyDifferential:
                    stObj =
                        new HighpassOnePoleStage(n, pole, g, spec.cornerFreq);
                    break;

                case RealPoleInv:
                    stObj =
                        new OnePoleHighpassInverting(n, pole, g, spec.cornerFreq);
                    break;

                case RealPoleNonInv:
                    // Because g is the same for all stages, this throws on the first iteration,
                    // before any stage is appended.
                    if (g < 1.0)
                        throw new FilterException();        // non-feasible
                    stObj = new OnePoleHighpassNonInverting(n, pole, g,
                        spec.cornerFreq);
                    break;

                default:
                    throw new FilterException(Messages.format("ExTopologyNotImplemented1",
                        topology.toString()));
            }

            // append the stage to the list
            sections.add(stObj);
        }
    }

    /**
     * Samples the overall response from about two decades below to about two
     * decades above the corner frequency.
     *
     * @return  The sampled data.
     */
    @Override
    public final ArrayList buildDefaultSweep() {
        double fStart;
        double fEnd;

        // Both ends are snapped to the nearest power of ten in log scale. For example, a 3 kHz
        // corner gives log10(30) ≈ 1.48, which rounds to 10 Hz, and log10(300000) ≈ 5.48, which
        // rounds to 100 kHz.
        fStart = Math.pow(10.0,
            Math.round(Math.log10(spec.cornerFreq / 100.0)));
        // The start is kept at 0.01 Hz or above, however low the corner.
        fStart = Math.max(0.01, fStart);
        fEnd = Math.pow(10.0, Math.round(Math.log10(spec.cornerFreq
            * 100.0)));
        return computeResponse(fStart, fEnd, -1000);
    }

    /**
     * Returns the data computed over ten periods of the corner frequency.
     *
     * @return  The computed data.
     */
    @Override
    public final ArrayList buildStepResponse() {
        double fRange;
        double a = 10.0;

        // Ten periods of the corner frequency, for example 10 ms at 1 kHz.
        fRange = a / spec.cornerFreq;
        return stepResponse(fRange);
    }

    /**
     * Collects semantic values into an ArrayList of {@code LabeledValue}
     * objects.
     *
     * @return  A list with all the information describing the filter.
     */
    @Override
    public final ArrayList getInfoItems() {
        ArrayList coeffList = new ArrayList();

        // type
        coeffList.add(new LabeledValue(Messages.getString("FltType"), Messages.format("FltTypeParam2",
            Messages.getString("FltHighpass"), approximation.toString())));

        // topology
        coeffList.add(new LabeledValue(Messages.getString("FltTopology"), topology.toString()));

        // order
        coeffList.add(new LabeledValue(Messages.getString("FltOrder"),
            Integer.toString(spec.order)));

        // number of single stages
        coeffList.add(new LabeledValue(Messages.getString("FltStageNumber"),
            Integer.toString(index)));

        // in-band gain
        coeffList.add(new LabeledValue(Messages.getString("FltGain"),
            Messages.format("FltGainParam2",
            ValueFormat.formatGeneral(spec.gain),
            ValueFormat.formatGeneral(ValueFormat.toDecibels(
            spec.gain)))));

        // cutoff
        coeffList.add(new LabeledValue(Messages.getString("FltCornerFreq"),
            ValueFormat.formatFrequency(spec.cornerFreq)));

        // ripple
        coeffList.add(new LabeledValue(Messages.getString("FltRipple"), Messages.format("FltRippleParam1",
            ValueFormat.formatGeneral(spec.ripple))));

        // gain at corner frequency
        coeffList.add(new LabeledValue(Messages.getString("FltCornerFreqAtt"),
            Messages.format("FltCornerFreqAttParam1", ValueFormat.formatGeneral(
            cutoffAttenuation()))));

        // stop band (if any)
        if (!spec.fixedOrder) {
            // Stop-band figures are listed only when the order was derived from them, that is,
            // when the order is not fixed.
            coeffList.add(new LabeledValue(Messages.getString("FltStopbandFreq"),
                ValueFormat.formatFrequency(spec.stopbandFrequency)));
            coeffList.add(new LabeledValue(Messages.getString("FltStopbandAtt"),
                Messages.format("FltStopbandAttParam1",
                ValueFormat.formatGeneral(spec.stopbandAttenuation))));
        }

        return coeffList;
    }
}
