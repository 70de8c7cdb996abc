/*
 * Designs a Bessel allpass filter as a chain of stages. design first picks or checks the order
 * from the product of corner frequency and required time delay, limited to ten orders. It then
 * fills sections with one stage per pole pair, plus an optional gain stage. spec.order must be
 * settled before the stage loop, because the per-stage gain, the stage count and the frequency
 * scale all come from it. The other methods read the designed spec and index to give a sweep, a
 * step response and summary rows.
 */
package filter;

import circuit.units.ValueFormat;
import gui.Messages;
import java.util.ArrayList;

public final class AllpassFilter extends FilterDesign {
    private static final long serialVersionUID = -456793951866806168L;
    /*  Frequency limits and required corner frequency factors for each order */
    private static final double[] omegaLimits = new double[] { 1, 1.121, 2.419,
        3.86, 5.421, 7.042, 8.72, 10.44, 12.16, 13.9 };
    /**
     * Indexed by order minus one; design divides the entry by the time delay to get the maximum
     * frequency handed to every stage, e.g. order 4 with a 0.5 ms delay gives 4.26 / 0.0005 =
     * 8520.
     */
    private static final double[] cornerFactors = new double[] { 1.92, 2.72,
        3.5, 4.26, 4.84, 5.4, 5.9, 6.34, 6.78, 7.18 };

    AllpassFilter(FilterSpec spec, ResponseType approximation,
            PoleTopology topology) {
        super(FilterType.Allpass, spec, approximation, topology);
    }

    /**
     * Returns the smallest order whose omegaLimits entry reaches the normalized delay 2π·f·T, or 0
     * when that exceeds the last entry. Example: 1 kHz and 0.5 ms give 3.14, past 2.419 but within
     * 3.86, so order 4.
     */
    private static int findOrder(double corner, double timeDelay) {
        int i;
        double omega = 2.0 * Math.PI * corner * timeDelay;

        for(i = 0; i < 10; ++i)
            if(omegaLimits[i] >= omega)
                return i + 1;
        return 0;
    }

    @Override
    public void design() throws FilterException {
        // Determine the order, if necessary
        if(!spec.fixedOrder)
            spec.order = findOrder(spec.cornerFreq, spec.timeDelay);
        // or check whether the filter can be achieved with the specified order
        // without increasing the order
        else {
            // The minimum order is still computed so that a fixed order too low for the delay is
            // rejected rather than built.
            int order = findOrder(spec.cornerFreq, spec.timeDelay);

            if(order <= 0)
                throw new FilterException(Messages.format("ExFilterOrderTooBig1",
                    Integer.toString(spec.order)));
            if(order > spec.order)
                throw new FilterException(Messages.format(
                    "ExFilterHigherOrderNeeded1", Integer.toString(order)));
        }
        // A computed order of 0 lands here, and so does a fixed order above 10, because the
        // fixed-order branch only compares against the minimum.
        if(spec.order <= 0 || spec.order > 10) {
            String message;

            if(spec.order > 10)
                message = Messages.format("ExFilterOrderTooBig1", Integer
                    .toString(spec.order));
            else
                message = Messages.format("ExFilterOrderGreaterThanMax1", Integer
                    .toString(10));
            throw new FilterException(message);
        }
        switch(approximation) {
        case Bessel:
            // Build the stages
            index = (int) Math.ceil(spec.order / 2.0);
            // index is the stage count and the gain is split geometrically: order 5 and gain 8
            // give 3 stages of 8^(1/3) = 2 each.
            double gain = Math.pow(spec.gain, 1.0 / index);
            boolean oddOrder = spec.order % 2 == 1;
            double maxFreq = cornerFactors[spec.order - 1] / spec.timeDelay;

            // Real pole topologies get a separate amplifier stage for the gain
            switch(topology) {
            case RealPoleNonInv:
            case RealPoleInv:
                // One inverting amplifier takes the whole spec.gain, so the allpass stages then
                // run at unity gain.
                if(gain != 1.0) {
                    sections.add(new InvAmplifierStage(spec.gain, spec.cornerFreq));
                    gain = 1.0;
                }
                break;
            // There is no break, so control falls into the empty default. Order 5 with gain 8
            // becomes 8^(1/2) ≈ 2.83 on each of the two two-pole stages.
            case MultipleFeedback_SingleEndedInput:
                // The odd order stage has unity gain, so spread the gain over
                // the other stages
                if(oddOrder)
                    gain = Math.pow(spec.gain, 1.0 / (index - 1));
            default:
            }
            // Stage numbers start at 1 because Pole.getPole is asked for pole i of the order, and
            // stage 1 is the one that gets the single-pole section in odd orders.
            for(int i = 1; i <= index; ++i) {
                // Determine the stage pole
                Pole stagePole = Pole.getPole(approximation, spec.order, i,
                    spec.ripple);
                FilterStage stage;

                switch(topology) {
                // Only RealPoleInv and MultipleFeedback_SingleEndedInput build stages; any other
                // topology stops the design here.
                default:
                    throw new FilterException(Messages.format(
                        "ExTopologyNotImplemented1", topology.toString()));
                case RealPoleInv:
                    stage = new AllpassOnePoleStage(i, maxFreq, stagePole,
                        spec.cornerFreq);
                    break;
                case MultipleFeedback_SingleEndedInput:
                    if(oddOrder && i == 1)
                        stage = new AllpassOnePoleStage(i, maxFreq, stagePole,
                            spec.cornerFreq);
                    else
                        stage = new AllpassMultipleFeedback(i, maxFreq,
                            stagePole, gain, spec.cornerFreq);
                    break;
                }
                sections.add(stage);
            }
            break;
        default:
            throw new FilterException(Messages.format("ExResponseNotImplemented1",
                approximation.toString()));
        }
    }

    @Override
    public ArrayList buildDefaultSweep() {
        // The sweep runs two decades either side of the corner, with each end rounded to a power
        // of ten and the low end kept at 0.01 or more: a 1 kHz corner gives 10 Hz to 100 kHz.
        double left = Math.max(0.01, Math.pow(10, Math.round(Math
            .log10(spec.cornerFreq / 100))));
        double right = Math.pow(10, Math.round(Math.log10(spec.cornerFreq * 100)));

        // The negative count follows the convention in AllpassOnePoleStage.sampleResponse, where
        // it asks for 1000 log-spaced points.
        return computeResponse(left, right, -1000);
    }

    @Override
    public ArrayList buildStepResponse() {
        // The step is simulated for one period of the corner frequency, 1 ms at 1 kHz.
        return stepResponse(1.0 / spec.cornerFreq);
    }

    @Override
    public ArrayList getInfoItems() {
        ArrayList list = new ArrayList();

        list.add(new LabeledValue(Messages.getString("FltType"), Messages.format(
            "FltTypeParam2", Messages.getString("FltAllpass"), approximation
                .toString())));
        list.add(new LabeledValue(Messages.getString("FltTopology"), topology
            .toString()));
        list.add(new LabeledValue(Messages.getString("FltOrder"), Integer
            .toString(spec.order)));
        // index is whatever the last design call left, so this row only means something after
        // design.
        list.add(new LabeledValue(Messages.getString("FltStageNumber"), Integer
            .toString(index)));
        list.add(new LabeledValue(Messages.getString("FltGain"), Messages.format(
            "FltGainParam2", ValueFormat.formatGeneral(spec.gain), ValueFormat
                .formatGeneral(ValueFormat.toDecibels(spec.gain)))));
        list.add(new LabeledValue(Messages.getString("FltCornerFreq"), ValueFormat
            .formatFrequency(spec.cornerFreq)));
        list.add(new LabeledValue(Messages.getString("FltRipple"), Messages.format(
            "FltRippleParam1", ValueFormat.formatGeneral(spec.ripple))));
        list.add(new LabeledValue(Messages.getString("FltCornerFreqAtt"), Messages
            .format("FltCornerFreqAttParam1", ValueFormat
                .formatGeneral(cutoffAttenuation()))));
        list.add(new LabeledValue(Messages.getString("FltTimeDelay"), ValueFormat
            .formatTime(spec.timeDelay)));
        list.add(new LabeledValue(Messages.getString("FltPhaseShift"), Messages
            .format("FltPhaseShiftParam1", ValueFormat
                .formatGeneral(spec.phaseShift))));
        return list;
    }

}
