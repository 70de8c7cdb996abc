/*
 * Builds E-series preferred-value tables for one decade and snaps arbitrary positive values onto
 * them. buildSeries thins the E24 or E192 table to the requested size. The rounding methods then
 * scale a value into the table's decade with decadeFactor and locate it with binarySearch. They
 * scale the neighbouring entries back, stepping into the next or previous decade when the value
 * falls past either end of the table. The rounding methods take any sorted one-decade table, not
 * only ones returned by buildSeries.
 */
package circuit.units;

public final class ESeries {
    /**
     * Both arrays are indexed by the seriesIndex argument of buildSeries, 0 through 6.
     */
    public static final String[] seriesLabels = new String[] {"E3 20%", "E6 20%", "E12 10%", "E24 5%", "E48 2%", "E96 1%", "E192 0.5%"};
    public static final String[] seriesNames = new String[] {"E3", "E6", "E12", "E24", "E48", "E96", "E192"};

    /**
     * Holds one decade from 10 to 91; e192Values spans 100 to 988. Series built from them
     * therefore sit in different decades, and decadeFactor adapts to whichever decade the series
     * holds.
     */
    private static final double[] e24Values = new double[] {
            10.0D, 11.0D, 12.0D, 13.0D, 15.0D, 16.0D, 18.0D, 20.0D, 22.0D,
            24.0D, 27.0D, 30.0D, 33.0D, 36.0D, 39.0D, 43.0D, 47.0D, 51.0D, 56.0D, 62.0D, 68.0D, 75.0D, 82.0D, 91.0D};

    private static final double[] e192Values = new double[] {
            100.0D, 101.0D, 102.0D, 104.0D, 105.0D, 106.0D, 107.0D, 109.0D, 110.0D, 111.0D, 113.0D, 114.0D, 115.0D, 117.0D, 118.0D, 120.0D, 121.0D, 123.0D, 124.0D, 126.0D, 127.0D, 129.0D, 130.0D, 132.0D, 133.0D, 135.0D, 137.0D, 138.0D, 140.0D, 142.0D, 143.0D, 145.0D, 147.0D, 149.0D, 150.0D, 152.0D, 154.0D, 156.0D, 158.0D, 160.0D, 162.0D, 164.0D, 165.0D, 167.0D, 169.0D, 172.0D, 174.0D, 176.0D, 178.0D, 180.0D, 182.0D, 184.0D, 187.0D, 189.0D, 191.0D, 193.0D, 196.0D, 198.0D, 200.0D, 203.0D, 205.0D, 208.0D, 210.0D, 213.0D, 215.0D, 218.0D, 221.0D, 223.0D, 226.0D, 229.0D, 232.0D, 234.0D, 237.0D, 240.0D, 243.0D, 246.0D, 249.0D, 252.0D, 255.0D, 258.0D, 261.0D, 264.0D, 267.0D, 271.0D, 274.0D, 277.0D, 280.0D, 284.0D, 287.0D, 291.0D, 294.0D, 298.0D, 301.0D, 305.0D, 309.0D, 312.0D, 316.0D, 320.0D, 324.0D, 328.0D, 332.0D, 336.0D, 340.0D, 344.0D, 348.0D, 352.0D, 357.0D, 361.0D, 365.0D, 370.0D, 374.0D, 379.0D, 383.0D, 388.0D, 392.0D, 397.0D, 402.0D, 407.0D, 412.0D, 417.0D, 422.0D, 427.0D, 432.0D, 437.0D, 442.0D, 448.0D, 453.0D, 459.0D, 464.0D, 470.0D, 475.0D, 481.0D, 487.0D, 493.0D, 499.0D, 505.0D, 511.0D, 517.0D, 523.0D, 530.0D, 536.0D, 542.0D, 549.0D, 556.0D, 562.0D, 569.0D, 576.0D, 583.0D, 590.0D, 597.0D, 604.0D, 612.0D, 619.0D, 626.0D, 634.0D, 642.0D, 649.0D, 657.0D, 665.0D, 673.0D, 681.0D, 690.0D, 698.0D, 706.0D, 715.0D, 723.0D, 732.0D, 741.0D, 750.0D, 759.0D, 768.0D, 777.0D, 787.0D, 796.0D, 806.0D, 816.0D, 825.0D, 835.0D, 845.0D, 856.0D, 866.0D, 876.0D, 887.0D, 898.0D, 909.0D, 920.0D, 931.0D, 942.0D, 953.0D, 965.0D, 976.0D, 988.0D};

    public static final double[] buildSeries(int seriesIndex) {
        // Size is 3 << seriesIndex: index 0 gives 3 entries and 6 gives 192. Indexes above 6 read
        // past e192Values.
        int size = 3 << seriesIndex;
        double[] series = new double[size];

        for (int i = 0; i < size; i++) {
            double v;
            // Picks every 8th, 4th or 2nd entry of the base table. Size 3 takes e24Values[0], [8]
            // and [16], which are 10, 22 and 47.
            switch (size) {
                case 3:
                    v = e24Values[i << 3];
                    break;
                case 6:
                    v = e24Values[i << 2];
                    break;
                case 12:
                    v = e24Values[i << 1];
                    break;
                case 24:
                    v = e24Values[i];
                    break;
                case 48:
                    v = e192Values[i << 2];
                    break;
                case 96:
                    v = e192Values[i << 1];
                    break;
                default:
                    v = e192Values[i];
                    break;
            }
            series[i] = v;
        }
        return series;
    }

    /**
     * Returns a power of ten that moves value into the series' range, or 1 if it is already
     * inside. For the E3 table, 4.7 / 10 has log -0.33, which floors to -1 and gives 0.1. The
     * value 150 / 47 has log 0.5, which ceils to 1 and gives 10. The scaled value may still land
     * just outside the table; the callers' wrap-around steps handle that.
     */
    public static final double decadeFactor(double value, double[] series) {
        double first = series[0];
        if (value < first) {
            return Math.pow(10.0D, Math.floor(Math.log10(value / first)));
        }
        double last = series[series.length - 1];
        if (value > last) {
            return Math.pow(10.0D, Math.ceil(Math.log10(value / last)));
        }
        return 1.0D;
    }


    // Returns the index of a value within 0.001, or -(insertion point + 1).
    public static final int binarySearch(double[] series, double value) {
        int low = 0;
        int high = series.length - 1;
        while (low <= high) {
            // The unsigned shift keeps the sum from turning negative. Entries within 0.001 of
            // value count as a match. An empty series returns -1.
            int mid = (low + high) >>> 1;
            double d = series[mid] - value;
            if (d < -0.001D) {
                low = mid + 1;
                continue;
            }
            if (d > 0.001D) {
                high = mid - 1;
                continue;
            }
            return mid;
        }
        // low is where value would be inserted. Searching 25 in {10, 22, 47} ends with low = 2 and
        // returns -3.
        return -(low + 1);
    }

    /**
     * Decodes a miss back to its insertion point, so exact matches and values just below an entry
     * both yield that entry's index.
     */
    public static final int insertionIndex(double value, double[] series) {
        int i = binarySearch(series, value);
        if (i < 0) {
            return -i - 1;
        }
        return i;
    }

    /**
     * Writes the closest series value, in the value's own decade, to output and returns how many
     * were written. On an exact tie it writes both, so output needs room for two. Non-positive
     * values give 0. For example, with E3, 16 is 6 from both 10 and 22, so it returns 2. For 50,
     * the factor is 10 and the scaled 5 misses below 10, so high = 100 and low wraps to 47; 47
     * wins.
     */
    public static final int nearestNeighbours(double value, double[] series, double[] output) {
        if (value <= 0.0D) {
            output[0] = 0.0D;
            return 1;
        }
        double multiplier = decadeFactor(value, series);
        int index = binarySearch(series, value / multiplier);
        if (index < 0) {
            // An insertion point past the end means the scaled value lies above the last entry, so
            // the first entry of the next decade is the upper neighbour.
            if ((index = -index - 1) >= series.length) {
                index -= series.length;
                multiplier *= 10.0D;
            }
            double high = series[index] * multiplier;
            // No entry below the insertion point, so the lower neighbour is the last entry of the
            // previous decade.
            if (--index < 0) {
                index += series.length;
                multiplier *= 0.1D;
            }
            double low = series[index] * multiplier;
            double diff1 = Math.abs(value - low);
            double diff2 = Math.abs(value - high);
            // Only exact equality counts as a tie; the lower candidate is written first.
            if (diff1 == diff2) {
                output[0] = low;
                output[1] = high;
                return 2;
            }
            value = (diff1 < diff2) ? low : high;
        }
        output[0] = value;
        return 1;
    }

    /**
     * Uses the same neighbour search as nearestNeighbours, but the strict comparison sends ties to
     * the higher value. A null series or an exact match returns value unchanged, and non-positive
     * input comes back as given rather than as 0.
     */
    public static final double roundNearest(double value, double[] series) {
        if (value <= 0.0D) {
            return value;
        }
        if (series != null) {
            double multiplier = decadeFactor(value, series);
            int index = binarySearch(series, value / multiplier);
            if (index < 0) {
                if ((index = -index - 1) >= series.length) {
                    index -= series.length;
                    multiplier *= 10.0D;
                }
                double high = series[index] * multiplier;
                if (--index < 0) {
                    index += series.length;
                    multiplier *= 0.1D;
                }
                double low = series[index] * multiplier;
                value = (Math.abs(value - low) < Math.abs(value - high)) ? low : high;
            }
        }
        return value;
    }

    /**
     * Returns the first series value not below value, so 30 with E3 gives 47. Matches within the
     * search tolerance, a null series and non-positive input (as 0) skip rounding.
     */
    public static final double roundUp(double value, double[] series) {
        if (value <= 0.0D) {
            return 0.0D;
        }
        if (series != null) {
            double multiplier = decadeFactor(value, series);
            int index = binarySearch(series, value / multiplier);
            if (index < 0) {
                if ((index = -index - 1) >= series.length) {
                    index -= series.length;
                    multiplier *= 10.0D;
                }
                return series[index] * multiplier;
            }
        }
        return value;
    }

    public static final double roundDown(double value, double[] series) {
        if (value <= 0.0D) {
            return 0.0D;
        }
        if (series != null) {
            double multiplier = decadeFactor(value, series);
            int index = binarySearch(series, value / multiplier);
            if (index < 0) {
                // -index - 2 is the entry just below the insertion point. For 30 with E3 the
                // search returns -3, so the index is 1 and the result is 22. With no lower entry,
                // the last entry of the previous decade is used, so 8 becomes 4.7.
                if ((index = -index - 2) < 0) {
                    index = series.length - 1;
                    multiplier /= 10.0D;
                }
                return series[index] * multiplier;
            }
        }
        return value;
    }
}
