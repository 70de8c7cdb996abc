/*
 * Checks message lookup and formatting: a plain key, a keyed pattern filled with two arguments, a
 * looked-up pattern, and the marked text returned for an unknown key.
 */
package gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest
{
    @Test
    public void looksUpAndFormatsKeysAndPatterns()
    {
        assertEquals("Gain", Messages.getString("FltGain"));
        assertEquals("2 (6 dB)", Messages.format("FltGainParam2", "2", "6"));
        assertEquals("Gain = 2 (6 dB)", Messages.format(Messages.get("FltSchGain2"), "2", "6"));
        assertEquals("!NoSuchKey!", Messages.get("NoSuchKey"));
    }
}
