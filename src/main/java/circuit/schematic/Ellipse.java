/*
 * Draws a full circle or an upper half circle as a stroked arc in schematic coordinates. Its
 * bounds are always the full circle's square.
 */
package circuit.schematic;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;

final class Ellipse extends SchematicElement {
    private float centerX;
    private float centerY;
    private final float radius;
    private final int arcAngle;

    /**
     * Half circle of radius 12.5 centered on the x axis at cx; angles 0 to 180 sweep the upper
     * half.
     */
    Ellipse(float cx) {
        color = bodyColor;
        centerX = cx;
        centerY = 0.0f;
        radius = 12.5f;
        arcAngle = 180;
    }

    /**
     * Full circle of radius 7 at a fixed position.
     */
    Ellipse() {
        color = bodyColor;
        centerX = 50.0f;
        centerY = -75.0f;
        radius = 7.0f;
        arcAngle = 360;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Ellipse, x = ").append(centerX)
                .append(" , y = ").append(centerY).append(" , r = ").append(radius)
                .toString();
    }

    @Override
    public final void shiftX(float dx) {
        centerX += dx;
    }

    @Override
    public final void extendBounds(Bounds b) {
        b.minX = Math.min(b.minX, centerX - radius);
        b.maxX = Math.max(b.maxX, centerX + radius);
        b.minY = Math.min(b.minY, centerY - radius);
        b.maxY = Math.max(b.maxY, centerY + radius);
    }

    @Override
    public final void draw(Graphics2D g, float x, float y, float scale) {
        // The previous stroke is restored afterwards so the wider pen does not carry into later
        // drawing.
        Stroke prev = g.getStroke();
        g.setStroke(new BasicStroke(3.0f * scale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.setColor(color);
        // The radius is truncated to whole pixels before doubling, so the diameter is even.
        // Example: radius 7 at scale 1.5 gives r 10 and d 20.
        int r = (int) (radius * scale);
        int d = r << 1;
        g.drawArc(Math.round(x + centerX * scale) - r, Math.round(y - centerY * scale) - r,
                d, d, 0, arcAngle);
        g.setStroke(prev);
    }
}
