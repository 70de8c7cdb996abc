/*
 * Tests single filter stages. Each implemented catalogue topology of a family is built with
 * Topology.create and checked for the shape of its response at a few frequencies. Named stages are
 * then checked for component calculation, E-series rounding, re-entered values, step responses,
 * info and parameter labels, and standard resistor pairs for gain. Gain is the magnitude of the
 * first point of a two-point sweep, and 1 kHz is the reference frequency of every catalogue stage.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

import circuit.schematic.Composite;
import circuit.units.ESeries;

public class FilterStageTest
{
    private static final double[] E12 = ESeries.buildSeries(2);
    private static final double[] E24 = ESeries.buildSeries(3);

    static ResponsePoint point(FilterStage stage, double f)
    {
        return (ResponsePoint) stage.sampleResponse(f, f * 1.001, 2).get(0);
    }

    static double gainAt(FilterStage stage, double f)
    {
        return point(stage, f).response.abs();
    }

    /** Every catalogue stage of the family is built at 1 kHz with its own gain. */
    private static ArrayList<FilterStage> family(String prefix)
    {
        ArrayList<FilterStage> stages = new ArrayList<FilterStage>();
        // A family is every implemented topology whose enum name starts with the prefix.
        for (Topology t : Topology.implementedTypes())
        {
            if (t.name().startsWith(prefix))
            {
                FilterStage stage = Topology.create(t);
                // The reference frequency is allowed within 1 Hz, and the failure message names
                // the topology.
                assertEquals(t.name(), 1000.0, stage.getReferenceFreq(), 1.0);
                stages.add(stage);
            }
        }
        // Without this check, a prefix matching nothing would let the family tests pass without
        // checking anything.
        assertFalse(stages.isEmpty());
        return stages;
    }

    @Test
    public void lowpassStagesPassLowFrequencies()
    {
        for (FilterStage s : family("Lowpass"))
        {
            // Tolerances scale with each stage's own gain; for example, a gain of 2 allows 0.002
            // at 10 Hz and requires under 0.06 at 100 kHz.
            assertEquals(s.topology.name(), s.getGain(), gainAt(s, 10), 1e-3 * s.getGain());
            assertTrue(s.topology.name(), gainAt(s, 1e5) < 0.03 * s.getGain());
        }
    }

    @Test
    public void highpassStagesRiseWithFrequency()
    {
        for (FilterStage s : family("Highpass"))
        {
            assertTrue(s.topology.name(), gainAt(s, 10) < 0.03 * s.getGain());
            assertTrue(s.topology.name(), gainAt(s, 100) < gainAt(s, 1000));
            assertEquals(s.topology.name(), s.getGain(), gainAt(s, 1e5), 1e-3 * s.getGain());
        }
    }

    @Test
    public void bandpassStagesPeakAtCentre()
    {
        for (FilterStage s : family("Bandpass"))
        {
            assertEquals(s.topology.name(), s.getGain(), gainAt(s, 1000), 1e-3 * s.getGain());
            assertTrue(s.topology.name(), gainAt(s, 10) < 0.01 * s.getGain());
            assertTrue(s.topology.name(), gainAt(s, 1e5) < 0.01 * s.getGain());
        }
    }

    @Test
    public void bandstopStageNotchesAtCentre()
    {
        for (FilterStage s : family("Bandstop"))
        {
            // The notch must drop below 1e-6 at the 1 kHz reference.
            assertTrue(gainAt(s, 1000) < 1e-6);
            assertEquals(s.getGain(), gainAt(s, 10), 1e-2);
            assertEquals(s.getGain(), gainAt(s, 1e5), 1e-2);
        }
    }

    @Test
    public void componentValuesGiveRequestedQAndGain()
    {
        FilterStage s = Topology.create(Topology.LowpassTwoPoleSallenKey);
        // The catalogue Sallen-Key lowpass has gain 2 and a Q of sqrt(0.5).
        assertEquals(2.0, s.getGain(), 1e-6);
        assertEquals(Math.sqrt(0.5), s.getQ(), 1e-6);
        // Rounding all parts to the 24-value series shifts Q and frequency slightly, hence the
        // looser 0.05 and 50 Hz bounds after it.
        s.computeValues(E24, E24, E24);
        assertEquals(Math.sqrt(0.5), s.getQ(), 0.05);
        assertEquals(1000.0, s.getReferenceFreq(), 50.0);
    }

    @Test
    public void highpassInputImpedanceIsInOhms()
    {
        for (Topology t : new Topology[] { Topology.HighpassOnePoleInv, Topology.HighpassOnePoleNonInv })
        {
            // The ResponsePoint constructor sets inputImpedance to 0, so a value above 100 also
            // shows that the sweep fills it in.
            double zin = point(Topology.create(t), 1e5).inputImpedance;
            assertTrue(t.name() + " " + zin, zin > 100.0);
        }
    }

    @Test
    public void stepResponseOfStage()
    {
        // The time span is 0.01; the last value must equal the stage's DC gain of 2.
        ArrayList<?> step = Topology.create(Topology.LowpassTwoPoleSallenKey).stepResponse(0.01);
        assertEquals(2.0, ((Pair) step.get(step.size() - 1)).value, 1e-3);
        step = Topology.create(Topology.BandstopTwoPoleSallenKey).stepResponse(0.01);
        // Far from its notch, the bandstop stage passes its gain of 1.5, so its step settles
        // there.
        assertEquals(1.5, ((Pair) step.get(step.size() - 1)).value, 1e-2);
    }

    static void assertSameCurve(ArrayList<?> expected, ArrayList<?> actual)
    {
        // Every 50th point is compared; actual must be at least as long as expected.
        for (int i = 0; i < expected.size(); i += 50)
            assertEquals(((Pair) expected.get(i)).value, ((Pair) actual.get(i)).value, 1e-4);
    }

    @Test
    public void criticallyDampedStepMatchesTheNearbyGeneralCase() throws FilterException
    {
        // The two calls differ only in the last argument, 2.0001 against 2, and their curves must
        // agree within 1e-4.
        assertSameCurve(FilterStage.sweepSecondOrderHighpass(10, 1, 1, 2.0001), FilterStage.sweepSecondOrderHighpass(10, 1, 1, 2));

        // q = 0.5 gives R1 = R2; a power of two keeps the discriminant exactly zero
        FilterStage ap = FilterDesign.create(FilterType.Allpass, FilterDesignTest.spec(2), ResponseType.Bessel,
            PoleTopology.MultipleFeedback_SingleEndedInput).sections.get(0);
        ap.q = 0.500001;
        // Each change of q is followed by computeParamResponse, so the components follow the new q
        // before stepResponse runs.
        ap.computeParamResponse("R1", 8192, null, null, null);
        ArrayList<?> near = ap.stepResponse(0.002);
        ap.q = 0.5;
        ap.computeParamResponse("R1", 8192, null, null, null);
        assertSameCurve(near, ap.stepResponse(0.002));
    }

    @Test
    public void allpassDelayIsNamedAtItsOwnFrequency() throws FilterException
    {
        FilterStage ap = FilterDesign.create(FilterType.Allpass, FilterDesignTest.spec(3), ResponseType.Bessel,
            PoleTopology.MultipleFeedback_SingleEndedInput).sections.get(1);
        ArrayList<LabeledValue> info = ap.getInfoItems();
        // The last info item must name the delay at 1 kHz, this section's own frequency.
        assertEquals("Delay at 1 kHz", info.get(info.size() - 1).label);
    }

    @Test
    public void fixedCapacitorKeepsItsPartnerEqual() throws FilterException
    {
        for (Topology t : new Topology[] { Topology.BandpassTwoPoleMultipleFeedback, Topology.BandpassTwoPoleMultipleFeedbackFullyDiff })
        {
            FilterStage s = Topology.create(t);
            s.computeParamResponse("C1", 12.3e-9, E12, E24, E24);
            // The value is read from the component's sensitivity field; C2 must equal the fixed C1
            // exactly, not a rounded value.
            assertEquals(t.name(), 12.3e-9, s.findComponent("C2").sensitivity, 1e-18);
        }
    }

    @Test
    public void bandstopRefusesTooHighInnerGain()
    {
        FilterStage s = Topology.create(Topology.BandstopTwoPoleSallenKey);
        try
        {
            // These R4 and R5 values set an inner gain the stage must refuse with FilterException.
            s.computeComponentResponse(new Component2[] { new Component2(s, 2, "R4", 1000, 1000), new Component2(s, 2, "R5", 1500, 1500) },
                E12, E24, E24);
            fail();
        }
        catch (FilterException expected)
        {
        }
    }

    @Test
    public void absentDividerHasNoNames() throws FilterException
    {
        // The third argument, 1.0, is the gain; at that gain there is no divider, so the first two
        // parts carry empty names.
        Component2[] parts = new LowpassOnePoleNonInverting(1, Pole.getPole(ResponseType.Butterworth, 1, 1, 1.0), 1.0, 1000).getComponents();
        assertEquals("", parts[0].name);
        assertEquals("", parts[1].name);
    }

    @Test
    public void revEditOfHighpassC3IsKept() throws FilterException
    {
        FilterStage s = new HighpassTwoPoleSallenKey(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 0.5, 1000);
        // A value set directly on C3 must be kept rather than recalculated.
        s.setParam("C3", 100e-9);
        assertEquals(100e-9, s.findComponent("C3").sensitivity, 1e-18);
    }

    @Test
    public void calibratedSecondHalfKeepsItsFrequency() throws FilterException
    {
        FilterStage s = Topology.create(Topology.LowpassTwoPoleMultipleFeedbackDiff);
        Component2[] parts = s.getComponents();
        for (int i = 2; i < 4; i++)
            parts[i].value = parts[i].sensitivity = 2 * parts[i].value;
        s.computeComponentResponse(parts, null, null, null);
        for (Component2 c : s.getParameters())
            if ("Freq".equals(c.name))
                assertTrue(c.text, c.text.endsWith("1 kHz / 1 kHz"));
    }

    @Test
    public void standardValuePairsMeetTolerance()
    {
        FilterStage s = Topology.create(Topology.LowpassTwoPoleMultipleFeedback);
        // Every returned pair must have its third value within 0.01 and its second within ±20% of
        // 10000, that is 8000 to 12000.
        ArrayList<?> pairs = s.findGainPairs(1.0, 10000, E24);
        assertFalse(pairs.isEmpty());
        for (Object o : pairs)
        {
            Triplet t = (Triplet) o;
            assertTrue(Math.abs(t.third) <= 0.01);
            assertTrue(t.second >= 8000 && t.second <= 12000);
        }
        ArrayList<?> best = s.findBestGainPairs(1000, E24);
        // The best pairs come in twos, and element 1 must be at least as close as the first plain
        // pair.
        assertEquals(0, best.size() % 2);
        assertTrue(Math.abs(((Triplet) best.get(1)).third) <= Math.abs(((Triplet) pairs.get(0)).third));

        // the differential stage's second half is the first half divided by 2·gain + 1
        pairs = Topology.create(Topology.LowpassTwoPoleMultipleFeedbackDiff).findGainPairs(1.0, 0, E24);
        assertFalse(pairs.isEmpty());
        double firstHalfR1 = ((Triplet) pairs.get(1)).second;
        // With gain 2, 2·2 + 1 = 5, so the second half is firstHalfR1/5, allowed within
        // firstHalfR1/50.
        assertEquals(firstHalfR1 / 5, ((Triplet) pairs.get(0)).second, firstHalfR1 / 50);
    }

    @Test
    public void parametersLabelResistorsInOhms()
    {
        ArrayList<Composite> drawing = new ArrayList<Composite>();
        drawing.add(new Composite(0, 0, "R1"));
        drawing.add(new Composite(0, 0, "L1"));
        ArrayList<Component2> params = new ArrayList<Component2>();
        params.add(new Component2(null, 2, "R1", 4700, 4700));
        params.add(new Component2(null, 3, "L1", 0.01, 0.01));
        // Parts are matched to drawing elements by name; codes 2 and 3 give ohm and henry labels,
        // so 4700 becomes 4.7kΩ and 0.01 becomes 10mH.
        FilterStage.applyParameters(drawing, params);
        assertTrue(drawing.get(0).toString(), drawing.get(0).toString().endsWith("4.7k\u03a9"));
        assertTrue(drawing.get(1).toString(), drawing.get(1).toString().endsWith("10mH"));
    }

    @Test
    public void reenteredValuesKeepTheStageFrequency() throws FilterException
    {
        LowpassTwoPoleRlc rlc = new LowpassTwoPoleRlc(1, Pole.getPole(ResponseType.Bessel, 2, 1, 0), 0.9, 1000, true);
        double ref = rlc.getReferenceFreq();
        // Re-entering the stage's own components unchanged must not move its reference frequency.
        rlc.computeComponentResponse(rlc.getComponents(), null, null, null);
        assertEquals(ref, rlc.getReferenceFreq(), 1e-6);

        FilterStage sk = Topology.create(Topology.HighpassTwoPoleSallenKey);
        // Recomputing through Gain with series rounding must keep the frequency within 5 Hz of 1
        // kHz.
        sk.computeParamResponse("Gain", 0, ESeries.buildSeries(2), ESeries.buildSeries(6), E24);
        assertEquals(1000.0, sk.getReferenceFreq(), 5.0);

        // an unknown name rounds capacitors to the first series and resistors to the second
        double[] e6 = ESeries.buildSeries(1), e96 = ESeries.buildSeries(5);
        sk = Topology.create(Topology.LowpassTwoPoleSallenKey);
        sk.computeParamResponse("Gain", 0, e6, e96, E24);
        double r1 = sk.findComponent("R1").sensitivity, c1 = sk.findComponent("C1").sensitivity;
        // Each value equals its own rounding, which shows it already lies on the expected series.
        assertEquals(r1, ESeries.roundNearest(r1, e96), 1e-9);
        assertEquals(c1, ESeries.roundNearest(c1, e6), 1e-18);

        // below unity gain the capacitors follow R1 || R3, which equals R2
        sk = new LowpassTwoPoleSallenKey(1, Pole.getPole(ResponseType.Butterworth, 2, 1, 1.0), 0.5, 1000);
        // Setting R1 to 2000 and then R2 to 1500 must both leave the frequency at exactly 1000 Hz.
        sk.computeParamResponse("R1", 2000, null, null, null);
        assertEquals(1000.0, sk.getReferenceFreq(), 1e-6);
        sk.computeParamResponse("R2", 1500, null, null, null);
        assertEquals(1000.0, sk.getReferenceFreq(), 1e-6);
    }
}
