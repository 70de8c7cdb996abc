/*
 * Holds one frequency's values for the chart. Each quantity is an array, filled by ChartPanel with
 * a single element; the constructor stores the given arrays directly, and toString prints all of
 * them for inspection.
 */
package gui;

import java.util.Arrays;

final class SweepPoint
{
    final double frequency;
    final double[] amplitudes;
    final double[] phases;
    final double[] delays;
    final double[] impedances;

    SweepPoint(double freq, double[] ampl, double[] phase, double[] delay, double[] imp)
    {
        frequency = freq;
        amplitudes = ampl;
        phases = phase;
        delays = delay;
        impedances = imp;
    }

    @Override
    public final String toString()
    {
        return "freq = " + frequency + "; a = " + Arrays.toString(amplitudes) + "; "
                + "ph = " + Arrays.toString(phases) + "; " + "td = " +
                Arrays.toString(delays) + "; " + "zin = " + Arrays.toString(impedances);
    }
}
