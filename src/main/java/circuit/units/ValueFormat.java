/*
 * Converts doubles to display strings, often with SI-prefixed unit labels looked up from Messages
 * by key, and parses prefixed text back into doubles. Two shared DecimalFormat instances, set up
 * once in the static block, do the number formatting. Component values pass through
 * roundSignificant first, and each value is then scaled by the first threshold it meets. Also
 * provides decibel, phase, axis-step and decimal rounding helpers.
 */
package circuit.units;

import gui.Messages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class ValueFormat {

    /**
     * "0.##" prints at most two decimals and drops trailing zeros, so 2.50 prints as "2.5";
     * preciseFormat allows three.
     */
    private static final DecimalFormat shortFormat = new DecimalFormat("0.##");
    private static final DecimalFormat preciseFormat = new DecimalFormat("0.###");


    static {
        // Forces '.' whatever the default locale, matching what Double.parseDouble in parseValue
        // reads, and turns grouping off so 1234 prints as "1234".
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        shortFormat.setDecimalFormatSymbols(symbols);
        shortFormat.setGroupingUsed(false);
        preciseFormat.setDecimalFormatSymbols(symbols);
        preciseFormat.setGroupingUsed(false);
    }


    public static final String formatPercent(double value) {
        return preciseFormat.format(value) + " %";
    }


    public static String formatDegrees(double angle) {
        // Near-zero angles skip roundSignificant, whose log10 cannot handle zero.
        if (angle < 0.001 && angle > -0.001) {
            return "0°";
        }
        // Rounds to three significant digits, so 123.456 prints as "123°".
        return preciseFormat.format(roundSignificant(angle, 3)) + '°';
    }


    public static final String formatGeneral(double value) {
        double magnitude = Math.abs(value);
        // Non-zero magnitudes below 0.01 use two-decimal scientific notation, e.g. 0.00123 gives
        // "1.23e-03". The null locale means no localization is applied.
        if (magnitude != 0.0 && magnitude < 0.01) {
            return String.format(null, "%.2e", new Object[]{value});
        }
        return preciseFormat.format(value);
    }


    /**
     * Splits |x| into a power of ten and a mantissa in [1, 10), then rounds the mantissa to digits
     * - 1 decimals. For 123456 with 4 digits: magnitude 1e5, mantissa 1.23456, scaled to 1235,
     * result 123500.
     */
    private static double roundSignificant(double x, int digits) {
        double mag = x;
        if (x < 0.0) {
            mag = -mag;
        }
        double magnitude = Math.pow(10.0, Math.floor(Math.log10(mag)));
        double mantissa = mag / magnitude;
        digits--;
        double scale = Math.pow(10.0, digits);
        mag = Math.round(mantissa * scale) / scale * magnitude;
        if (x < 0.0) {
            return -mag;
        }
        return mag;
    }


    /**
     * The prefix is chosen on the rounded value, so 4700 gives "4.7" plus LblKOhm. Values between
     * 1 and 1000 get no label. Anything passing no threshold, including negatives, gives "0".
     */
    public static final String formatResistance(double value) {
        double v = roundSignificant(value, 4);
        if (v >= 1000000000.0) {
            return shortFormat.format(v / 1000000000.0) + Messages.getString("LblGOhm");
        }
        if (v >= 1000000.0) {
            return shortFormat.format(v / 1000000.0) + Messages.getString("LblMOhm");
        }
        if (v >= 1000.0) {
            return shortFormat.format(v / 1000.0) + Messages.getString("LblKOhm");
        }
        if (v >= 1.0) {
            return shortFormat.format(v);
        }
        if (v >= 0.001) {
            return shortFormat.format(v * 1000.0) + Messages.getString("LblmOhm");
        }
        return "0";
    }


    /**
     * Thresholds ascend from picofarads, so everything below 1e-9, including zero and negatives,
     * goes to the pF branch. For example, 4.7e-8 gives "47" plus LblnF.
     */
    public static final String formatCapacitance(double value) {
        double v = roundSignificant(value, 4);
        if (v < 1.0E-9) {
            return shortFormat.format(v * 1.0E12D) + Messages.getString("LblpF");
        }
        if (v < 1.0E-6) {
            return shortFormat.format(v * 1.0E9D) + Messages.getString("LblnF");
        }
        if (v < 1.0D) {
            return shortFormat.format(v * 1000000.0D) + Messages.getString("LbluF");
        }
        return shortFormat.format(v) + Messages.getString("LblF");
    }


    /**
     * Same scheme from nanohenries, e.g. 2.2e-4 gives "220" plus LbluH.
     */
    public static final String formatInductance(double value) {
        double v = roundSignificant(value, 4);
        if (v < 1.0E-6D) {
            return shortFormat.format(v * 1.0E9D) + Messages.getString("LblnH");
        }
        if (v < 1.0E-3D) {
            return shortFormat.format(v * 1000000.0D) + Messages.getString("LbluH");
        }
        if (v < 1.0D) {
            return shortFormat.format(v * 1000.0D) + Messages.getString("LblmH");
        }
        return shortFormat.format(v) + Messages.getString("LblH");
    }


    /**
     * Frequencies skip significant-digit rounding and put a space before the label, so 1.5e6 gives
     * "1.5 " plus LblMHz.
     */
    public static final String formatFrequency(double frequency) {
        if (frequency >= 1.0E9) {
            return preciseFormat.format(frequency / 1.0E9) + " " + Messages.getString("LblGHz");
        }
        if (frequency >= 1000000.0) {
            return preciseFormat.format(frequency / 1000000.0) + " " + Messages.getString("LblMHz");
        }
        if (frequency >= 1000.0) {
            return preciseFormat.format(frequency / 1000.0) + " " + Messages.getString("LblKHz");
        }
        return preciseFormat.format(frequency) + " " + Messages.getString("LblHz");
    }


    /**
     * Unrounded like frequency; 2.5e-4 gives "250 " plus LbluSec.
     */
    public static final String formatTime(double t) {
        if (t < 1.0E-9) {
            return shortFormat.format(t * 1.0E12D) + " " + Messages.getString("LblpSec");
        }
        if (t < 1.0E-6) {
            return shortFormat.format(t * 1.0E9D) + " " + Messages.getString("LblnSec");
        }
        if (t < 0.001) {
            return shortFormat.format(t * 1000000.0D) + " " + Messages.getString("LbluSec");
        }
        if (t < 1.0D) {
            return shortFormat.format(t * 1000.0D) + " " + Messages.getString("LblmSec");
        }
        return shortFormat.format(t) + " " + Messages.getString("LblSec");
    }


    // Parses a number followed by an optional SI prefix letter (Latin, Greek or Cyrillic).
    public static final double parseValue(String text) {
        String str = text.trim();
        if (str.isEmpty()) {
            // Blank input throws the same exception a failed parse would.
            throw new NumberFormatException();
        }
        int len = str.length();
        // The first letter ends the number and picks the multiplier; anything after it is ignored.
        // For example, "4.7k" gives 4700 and "2.2uF" gives 2.2e-6.
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (!Character.isLetter(ch)) {
                continue;
            }
            if ("Kk\u041a\u043a".indexOf(ch) >= 0) {
                return 1000.0D * Double.parseDouble(str.substring(0, i));
            }
            // The Cyrillic pair checked here is excluded from mega so the next test reads it as
            // micro.
            if ("M\u041c".indexOf(ch) >= 0 && !str.startsWith("\u041c\u041a", i)) {
                return 1000000.0D * Double.parseDouble(str.substring(0, i));
            }
            if ("Uu\u03bc".indexOf(ch) >= 0 || str.startsWith("\u043c\u043a", i) || str.startsWith("\u041c\u041a", i)) {
                return 0.000001D * Double.parseDouble(str.substring(0, i));
            }
            // Case separates milli from mega, so "1m" gives 0.001 and "1M" gives 1e6.
            if ("m\u043c".indexOf(ch) >= 0) {
                return 0.001D * Double.parseDouble(str.substring(0, i));
            }
            if ("Nn\u041d\u043d".indexOf(ch) >= 0) {
                return 1.0E-9D * Double.parseDouble(str.substring(0, i));
            }
            if ("Pp\u041f\u043f".indexOf(ch) >= 0) {
                return 1.0E-12D * Double.parseDouble(str.substring(0, i));
            }
            // Only a lowercase 'e' parses the whole string as an exponent, so "1e3" gives 1000.
            // Any other letter, such as 'F' in "4.7F", ends the number there.
            if ('e' == ch) {
                return Double.parseDouble(str);
            }
            return Double.parseDouble(str.substring(0, i));
        }
        return Double.parseDouble(str);
    }


    /**
     * Amplitude ratio to decibels, so 10 gives 20 dB.
     */
    public static final double toDecibels(double linear) {
        return 20.0D * Math.log10(linear);
    }


    /**
     * Inverse of toDecibels: 6 dB gives about 1.995.
     */
    public static final double fromDecibels(double db) {
        return Math.pow(10.0D, db / 20.0D);
    }

    /**
     * Phase in degrees for a time delay, negative for lag. At 1000 Hz, a delay of 0.00025 s gives
     * -90.
     */
    public static final double phaseDelay(double freq, double delay) {
        return freq * -360.0D * delay;
    }


    /**
     * Normalises value into [1, 10) while tracking the inverse scale in factor, then snaps the
     * mantissa to 1, 2, 5 or 10. For example, 3.7 gives 5, 0.15 becomes 1.5 and gives 0.2, and 73
     * becomes 7.3 and gives 10 / 0.1 = 100.
     */
    public static final double niceStep(double value) {
        double factor = 1.0D;
        while (value >= 10.0D) {
            value /= 10.0D;
            factor /= 10.0D;
        }
        while (value < 1.0D) {
            value *= 10.0D;
            factor *= 10.0D;
        }
        if (value <= 5.0D) {
            int intValue = (int) (value + 1.0D);
            if (intValue >= 3) {
                return 5.0D / factor;
            }
            return intValue / factor;
        }
        return (int) (value + 5.0D) / 10 * 10 / factor;
    }


    /**
     * Scales by 1000 and rounds to a long before dividing back, so 2.34567 gives 2.346.
     */
    public static final double roundThreeDecimals(double value) {
        double factor = Math.pow(10.0D, 3.0D);
        return Math.round(value * factor) / factor;
    }

}
