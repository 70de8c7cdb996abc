/*
 * Checks that parseValue reads metric prefixes, exponents and a unit after the prefix, and that it
 * rejects a prefix with no digits. It also checks that the resistance, capacitance and inductance
 * formatters give text that parses back to the same value.
 */
package circuit.units;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueFormatTest
{
    @Test
    public void parsesPrefixes()
    {
        assertEquals(4700.0, ValueFormat.parseValue("4.7k"), 1e-9);
        assertEquals(10e-9, ValueFormat.parseValue("10n"), 1e-18);
        assertEquals(1000.0, ValueFormat.parseValue("1e3"), 1e-9);
        assertEquals(2.2e-6, ValueFormat.parseValue("2.2\u03bcF"), 1e-15);
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsTextWithoutNumber()
    {
        ValueFormat.parseValue("k");
    }

    @Test
    public void formatsValuesThatParseBack()
    {
        assertEquals(4700.0, ValueFormat.parseValue(ValueFormat.formatResistance(4700)), 1e-9);
        assertEquals(47e-9, ValueFormat.parseValue(ValueFormat.formatCapacitance(47e-9)), 1e-18);
        assertEquals(2.2e-6, ValueFormat.parseValue(ValueFormat.formatInductance(2.2e-6)), 1e-15);
        // The frequency text is compared literally, including the space before the prefixed unit.
        assertEquals("1.5 kHz", ValueFormat.formatFrequency(1500));
    }
}
