/*
 * Draws a filled dot of radius 6 schematic units at one point; the dot's square is its bounds.
 */
package circuit.schematic;

import java.awt.Graphics2D;

final class Junction extends SchematicElement {
    private float posX;
    private float posY;

    Junction(float x, float y) {
        posX = x;
        posY = y;
        color = darkBlue;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Junction: x = ").append(posX)
                .append(", y = ").append(posY).toString();
    }

    @Override
    public final void shiftX(float dx) {
        posX += dx;
    }

    @Override
    public final void extendBounds(Bounds b) {
        b.minX = Math.min(b.minX, posX - 6.0F);
        b.maxX = Math.max(b.maxX, posX + 6.0F);
        b.minY = Math.min(b.minY, posY - 6.0F);
        b.maxY = Math.max(b.maxY, posY + 6.0F);
    }

    @Override
    public final void draw(Graphics2D g, float x, float y, float scale) {
        g.setColor(color);
        // The radius is truncated to whole pixels. At scale 0.5 the dot is 3 pixels in radius and
        // 6 across, centered on the rounded screen point with y flipped.
        int r = (int) (6.0F * scale);
        int d = r << 1;
        int px = Math.round(x + posX * scale);
        int py = Math.round(y - posY * scale);
        g.fillOval(px - r, py - r, d, d);
    }
}
