/*
 * Immutable integer box with four edges; its private constructor takes them in the order maxX,
 * minY, maxY, minX.
 */
package gui;

final class IntBox
{
    final int maxX;
    final int minY;
    final int maxY;
    final int minX;

    private IntBox(final int maxX, final int minY, final int maxY, final int minX)
    {
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.minX = minX;
    }
}
