/*
 * Checks ESeries.buildSeries lengths for several tolerance indexes, and the three rounding
 * functions against the 12-value series, including results that cross into a neighbouring decade.
 */
package circuit.units;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ESeriesTest
{
    private static final double[] E12 = ESeries.buildSeries(2);

    @Test
    public void buildsSeriesForToleranceIndex()
    {
        assertArrayEquals(new double[] { 10, 22, 47 }, ESeries.buildSeries(0), 0);
        assertEquals(12, E12.length);
        assertEquals(48, ESeries.buildSeries(4).length);
    }

    @Test
    public void roundsAcrossDecadeEdges()
    {
        assertEquals(4700, ESeries.roundNearest(4600, E12), 1e-9);
        // 85 is above 82, the series' top value, so rounding up moves to 100 in the next decade.
        assertEquals(100, ESeries.roundUp(85, E12), 1e-9);
        assertEquals(47, ESeries.roundDown(50, E12), 1e-9);
        assertEquals(82, ESeries.roundDown(95, E12), 1e-9);
        assertEquals(8.2, ESeries.roundDown(9.9, E12), 1e-9);
    }
}
