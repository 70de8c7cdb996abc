/*
 * Draws a one-line label in a fixed 20-point dialog font, optionally right-aligned at its anchor.
 * Its box is estimated without font metrics.
 */
package circuit.schematic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

final class Text extends SchematicElement {
    private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 20);
    private static final Color COLOR = Color.BLACK;
    private String text;
    private float x;
    private float y;
    // Bit 1: right-align, bit 2: shift by the font height
    private final int alignFlags;

    Text(String s, float x, float y) {
        text = s;
        this.x = x;
        this.y = y;
        alignFlags = 1;
    }

    // The byte parameter only selects the unaligned variant
    Text(String s, float x, float y, byte noAlign) {
        text = s;
        this.x = x;
        this.y = y;
        alignFlags = 0;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Text, text = ").append(text).toString();
    }

    final String getText() {
        return text;
    }

    final void setText(String newText) {
        text = newText;
    }

    @Override
    public final void shiftX(float dx) {
        x += dx;
    }

    @Override
    public final void extendBounds(Bounds b) {
        b.minX = Math.min(b.minX, x);
        // Width is estimated as half the font size per character. Example: "R12" at x 10 spans 10
        // to 10 + 3 * 20 * 0.5 = 40, and the height adds one font size, 20.
        b.maxX = Math.max(b.maxX, x + text.length() * FONT.getSize() * 0.5F);
        b.minY = Math.min(b.minY, y);
        b.maxY = Math.max(b.maxY, y + FONT.getSize());
    }

    @Override
    public final void draw(Graphics2D g, float x, float y, float scale) {
        // The font is rescaled on each call, so the label grows and shrinks with the drawing.
        g.setFont(FONT.deriveFont(FONT.getSize() * scale));
        float ax = this.x * scale;
        float ay = this.y * scale;
        if (alignFlags != 0) {
            if ((alignFlags & 1) != 0) {
                // Right alignment subtracts the rendered pixel width, which makes the anchor the
                // right end of the text.
                ax -= g.getFontMetrics().stringWidth(text);
            }

            if ((alignFlags & 2) != 0) {
                ay -= g.getFont().getSize();
            }
        }

        g.setColor(COLOR);
        // The parameters x and y are the screen origin, while ax and ay are this label's scaled
        // position; ay is subtracted because the y axis is flipped.
        g.drawString(text, x + ax, y - ay);
    }
}
