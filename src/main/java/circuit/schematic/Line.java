/*
 * Draws a polyline through schematic points in a given color or in dark blue. Its bounds are the
 * extremes of its points.
 */
package circuit.schematic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

final class Line extends SchematicElement {
    private final float[] xs;
    private final float[] ys;

    /**
     * The arrays are kept as given, so shiftX also shifts the caller's arrays. ys must be at
     * least as long as xs.
     */
    Line(Color c, float[] px, float[] py) {
        color = c;
        xs = px;
        ys = py;
    }

    Line(float[] px, float[] py) {
        color = darkBlue;
        xs = px;
        ys = py;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Line, ").append(xs.length).toString();
    }

    @Override
    public final void shiftX(float dx) {
        int len = xs.length;

        for (int i = 0; i < len; i++) {
            xs[i] += dx;
        }
    }

    @Override
    public final void extendBounds(Bounds b) {
        // The loop length comes from xs, so any extra entries in ys are ignored.
        int len = xs.length;
        for (int i = 0; i < len; i++) {
            float x = xs[i];
            b.minX = Math.min(b.minX, x);
            b.maxX = Math.max(b.maxX, x);
            float y = ys[i];
            b.minY = Math.min(b.minY, y);
            b.maxY = Math.max(b.maxY, y);
        }
    }

    @Override
    public final void draw(Graphics2D g, float x, float y, float scale) {
        int len = xs.length;
        int[] xi = new int[len];
        int[] yi = new int[len];

        for (int i = 0; i < len; i++) {
            // Each point maps to screen space as x + xs*scale, with ys subtracted because screen y
            // grows downward. Example: origin (10, 200), point (4, 5) and scale 2 give (18, 190).
            xi[i] = Math.round(x + xs[i] * scale);
            yi[i] = Math.round(y - ys[i] * scale);
        }

        g.setColor(color);
        // The previous stroke is saved and restored so the scaled 3-unit pen applies only to this
        // line.
        Stroke prev = g.getStroke();
        g.setStroke(new BasicStroke(3.0f * scale, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        g.drawPolyline(xi, yi, len);
        g.setStroke(prev);
    }
}
