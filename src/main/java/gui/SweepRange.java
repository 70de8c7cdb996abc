package gui;

final class SweepRange
{
    int index;
    int start, current, end;
    String label;
    int decimals, scale;

    /**
     * Starts at position 0, with start and index both set to indexValue.
     */
    final void setAscending(int endValue, int indexValue, String labelText, int decimalCount, int scaleValue)
    {
        this.current = 0;
        this.index = indexValue;
        this.end = endValue;
        this.start = indexValue;
        this.label = labelText;
        this.decimals = decimalCount;
        this.scale = scaleValue;
    }

    /**
     * Starts at currentValue, which also becomes end; index is reset to 0.
     */
    final void setDescending(int currentValue, int startValue, String labelText, int decimalCount, int scaleValue)
    {
        this.current = currentValue;
        this.index = 0;
        this.end = currentValue;
        this.start = startValue;
        this.label = labelText;
        this.decimals = decimalCount;
        this.scale = scaleValue;
    }
}
