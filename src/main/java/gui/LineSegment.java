package gui;

/**
 * A line of a plot's grid or ticks, from (x1, y1) to (x2, y2) in pixels.
 */
final class LineSegment
{
    final int x1;
    final int y1;
    final int x2;
    final int y2;

    LineSegment(int x1, int y1, int x2, int y2, byte style)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
