package gui;

/**
 * A label of a plot's axis, drawn with its baseline at (x, y) in pixels.
 */
final class TextLabel
{
    final String text;
    final int x;
    final int y;

    TextLabel(String text, int x, int y, byte style)
    {
        this.text = text;
        this.x = x;
        this.y = y;
    }
}
