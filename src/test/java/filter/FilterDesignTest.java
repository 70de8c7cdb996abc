/*
 * Builds designs of each filter type from one shared spec and checks their gain at chosen
 * frequencies. It also covers designAll's ordering and order limit, minimum-order selection, step
 * response and a serialization round trip. Gain at a frequency is the magnitude of the first point
 * of a short sweep starting there.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class FilterDesignTest
{
    /** Gain 1, fixed order, 3 dB corner, 40 dB stopband; corner and centre at 1 kHz. */
    static FilterSpec spec(int order)
    {
        // The remaining arguments are Q 0, ripple 1, stopband at 10 kHz, passband width 100 Hz,
        // stopband width 1 kHz, delay 1e-4 and phase 0.
        return new FilterSpec(1.0, true, order, 0.0, -3.0, -40.0, 1.0, 1000, 10000, 1000, 100, 1000, 1e-4, 0);
    }

    static double gainAt(FilterDesign design, double f)
    {
        // This is a two-point sweep from f to f·1.001; only the point at f is read.
        ArrayList<?> sweep = design.computeResponse(f, f * 1.001, 2);
        return ((ResponsePoint) sweep.get(0)).response.abs();
    }

    @Test
    public void lowpassHasHalfPowerAtCorner() throws FilterException
    {
        FilterDesign d = FilterDesign.create(FilterType.Lowpass, spec(4), ResponseType.Butterworth,
            PoleTopology.MultipleFeedback_SingleEndedInput);
        // A fourth-order design is split into two sections.
        assertEquals(2, d.sections.size());
        assertEquals(1.0, d.totalGain(), 1e-9);
        assertEquals(1.0, gainAt(d, 10), 1e-3);
        // sqrt(0.5) ≈ 0.707 is the half-power point, which a Butterworth response reaches at its
        // corner.
        assertEquals(Math.sqrt(0.5), gainAt(d, 1000), 1e-3);
        assertTrue(gainAt(d, 10000) < 1e-3);
    }

    @Test
    public void highpassRisesThroughCorner() throws FilterException
    {
        FilterDesign d = FilterDesign.create(FilterType.Highpass, spec(3), ResponseType.Butterworth, PoleTopology.SallenKey);
        // Three poles still take two sections.
        assertEquals(2, d.sections.size());
        assertEquals(Math.sqrt(0.5), gainAt(d, 1000), 1e-3);
        assertTrue(gainAt(d, 100) < 1e-2);
        assertEquals(1.0, gainAt(d, 1e5), 1e-3);
    }

    @Test
    public void bandpassPeaksAtCentre() throws FilterException
    {
        FilterDesign d = FilterDesign.create(FilterType.Bandpass, spec(4), ResponseType.Butterworth,
            PoleTopology.MultipleFeedback_SingleEndedInput);
        assertEquals(2, d.sections.size());
        assertEquals(1.0, gainAt(d, 1000), 1e-3);
        // The upper half-power edge of a 100 Hz band around 1 kHz is sqrt(1000² + 50²) + 50 ≈
        // 1051.2 Hz.
        assertEquals(Math.sqrt(0.5), gainAt(d, 1051.2), 0.01);
        assertTrue(gainAt(d, 100) < 1e-3);
    }

    @Test
    public void bandstopNotchesAtCentre() throws FilterException
    {
        FilterDesign d = FilterDesign.create(FilterType.Bandstop, spec(2), ResponseType.Butterworth, PoleTopology.SallenKey);
        assertTrue(gainAt(d, 1000) < 0.01);
        assertEquals(1.0, gainAt(d, 10), 1e-2);
        assertEquals(1.0, gainAt(d, 1e5), 1e-2);
    }

    @Test
    public void allpassKeepsGainAtEveryFrequency() throws FilterException
    {
        FilterSpec s = spec(3);
        // With gain 2, the allpass magnitude must be 2 at both ends of the range.
        s.gain = 2.0;
        FilterDesign d = FilterDesign.create(FilterType.Allpass, s, ResponseType.Bessel, PoleTopology.RealPoleInv);
        assertEquals(2.0, d.totalGain(), 1e-9);
        assertEquals(2.0, gainAt(d, 10), 1e-6);
        assertEquals(2.0, gainAt(d, 1e4), 1e-6);
    }

    @Test
    public void designAllSortsByLastQAndRejectsImpossibleOrder() throws FilterException
    {
        ArrayList<?> designs = FilterDesign.designAll(FilterType.Lowpass, spec(4));
        assertTrue(designs.size() > 3);
        // Each Q must be at least the one before it; equal values are allowed.
        double last = 0;
        for (Object o : designs)
        {
            double q = ((FilterDesign) o).lastSectionQ();
            assertTrue(q >= last);
            last = q;
        }
        try
        {
            // The message must name the rejected order, 11.
            FilterDesign.designAll(FilterType.Lowpass, spec(11));
            fail();
        }
        catch (FilterException e)
        {
            assertTrue(e.getMessage().contains("11"));
        }
    }

    @Test
    public void minimumOrderMeetsStopband() throws FilterException
    {
        FilterSpec s = spec(0);
        // Turning off fixedOrder lets create pick the order and write it back into s, which is why
        // s.order is checked afterwards.
        s.fixedOrder = false;
        FilterDesign d = FilterDesign.create(FilterType.Lowpass, s, ResponseType.Butterworth, PoleTopology.SallenKey);
        assertEquals(3, s.order);
        // A gain of 0.01 is 40 dB down at 10 kHz.
        assertTrue(gainAt(d, 10000) <= 0.01);
    }

    @Test
    public void stepResponseSettlesAtGain() throws FilterException
    {
        FilterDesign d = FilterDesign.create(FilterType.Lowpass, spec(4), ResponseType.Bessel, PoleTopology.SallenKey);
        ArrayList<?> step = d.buildStepResponse();
        assertEquals(0.0, ((Pair) step.get(0)).value, 1e-6);
        // The step response starts at 0 and settles at the design gain of 1.
        assertEquals(1.0, ((Pair) step.get(step.size() - 1)).value, 1e-3);
    }

    @Test
    public void designSurvivesSerialisation() throws Exception
    {
        FilterDesign d = FilterDesign.create(FilterType.Lowpass, spec(4), ResponseType.Butterworth,
            PoleTopology.MultipleFeedback_SingleEndedInput);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The design is serialized and read back in memory. Matching the 1 kHz gain to 1e-12 shows
        // the sections survived, and the order check shows the spec did.
        new ObjectOutputStream(bytes).writeObject(d);
        FilterDesign back = (FilterDesign) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(d.sections.size(), back.sections.size());
        assertEquals(gainAt(d, 1000), gainAt(back, 1000), 1e-12);
        assertEquals(4, back.spec.order);
    }
}
