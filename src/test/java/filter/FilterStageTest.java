package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import circuit.schematic.Composite;
import circuit.units.ESeries;

public class FilterStageTest
{
    private static final double[] E24 = ESeries.buildSeries(3);

    static FilterStage2 point(FilterStage stage, double f)
    {
        return (FilterStage2) stage.sampleResponse(f, f * 1.001, 2).get(0);
    }

    static double gainAt(FilterStage stage, double f)
    {
        return point(stage, f).state.abs();
    }

    /** Every catalogue stage of the family is built at 1 kHz with its own gain. */
    private static ArrayList<FilterStage> family(String prefix)
    {
        ArrayList<FilterStage> stages = new ArrayList<FilterStage>();
        for (Topology t : Topology.implementedTypes())
        {
            if (t.name().startsWith(prefix))
            {
                FilterStage stage = Topology.create(t);
                assertEquals(t.name(), 1000.0, stage.getReferenceFreq(), 1.0);
                stages.add(stage);
            }
        }
        assertFalse(stages.isEmpty());
        return stages;
    }

    @Test
    public void lowpassStagesPassLowFrequencies()
    {
        for (FilterStage s : family("Lowpass"))
        {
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
            assertTrue(gainAt(s, 1000) < 1e-6);
            assertEquals(s.getGain(), gainAt(s, 10), 1e-2);
            assertEquals(s.getGain(), gainAt(s, 1e5), 1e-2);
        }
    }

    @Test
    public void componentValuesGiveRequestedQAndGain()
    {
        FilterStage s = Topology.create(Topology.LowpassTwoPoleSallenKey);
        assertEquals(2.0, s.getGain(), 1e-6);
        assertEquals(Math.sqrt(0.5), s.getQ(), 1e-6);
        s.computeResponse(E24, E24, E24);
        assertEquals(Math.sqrt(0.5), s.getQ(), 0.05);
        assertEquals(1000.0, s.getReferenceFreq(), 50.0);
    }

    @Test
    public void highpassInputImpedanceIsInOhms()
    {
        for (Topology t : new Topology[] { Topology.HighpassOnePoleInv, Topology.HighpassOnePoleNonInv })
        {
            double zin = point(Topology.create(t), 1e5).elapsed;
            assertTrue(t.name() + " " + zin, zin > 100.0);
        }
    }

    @Test
    public void stepResponseOfStage()
    {
        ArrayList<?> step = Topology.create(Topology.LowpassTwoPoleSallenKey).sampleFrequency(0.01);
        assertEquals(2.0, ((Pair) step.get(step.size() - 1)).offset, 1e-3);
        step = Topology.create(Topology.BandstopTwoPoleSallenKey).sampleFrequency(0.01);
        assertEquals(1.5, ((Pair) step.get(step.size() - 1)).offset, 1e-2);
    }

    @Test
    public void standardValuePairsMeetTolerance()
    {
        FilterStage s = Topology.create(Topology.LowpassTwoPoleMultipleFeedback);
        ArrayList<?> pairs = s.findPeaksInRange(1.0, 10000, E24);
        assertFalse(pairs.isEmpty());
        for (Object o : pairs)
        {
            Triplet t = (Triplet) o;
            assertTrue(Math.abs(t.third) <= 0.01);
            assertTrue(t.second >= 8000 && t.second <= 12000);
        }
        ArrayList<?> best = s.findExtremes(1000, E24);
        assertEquals(0, best.size() % 2);
        assertTrue(Math.abs(((Triplet) best.get(1)).third) <= Math.abs(((Triplet) pairs.get(0)).third));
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
        FilterStage.applyParameters(drawing, params);
        assertTrue(drawing.get(0).toString(), drawing.get(0).toString().endsWith("4.7k\u03a9"));
        assertTrue(drawing.get(1).toString(), drawing.get(1).toString().endsWith("10mH"));
    }

    @Test
    public void reenteredValuesKeepTheStageFrequency() throws FilterException
    {
        LowpassTwoPoleRlc rlc = new LowpassTwoPoleRlc(1, Pole.getPole(ResponseType.Bessel, 2, 1, 0), 0.9, 1000, true);
        double ref = rlc.getReferenceFreq();
        rlc.computeComponentResponse(rlc.getComponents(), null, null, null);
        assertEquals(ref, rlc.getReferenceFreq(), 1e-6);

        FilterStage sk = Topology.create(Topology.HighpassTwoPoleSallenKey);
        sk.computeParamResponse("Gain", 0, ESeries.buildSeries(2), ESeries.buildSeries(6), E24);
        assertEquals(1000.0, sk.getReferenceFreq(), 5.0);
    }
}
