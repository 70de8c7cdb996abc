/*
 * Groups schematic elements under one shared offset, with a name label and a value label, and
 * treats the group as one selectable part. Children keep local coordinates, and extendBounds and
 * draw add the offset. The constructor caches the resulting box for hitTest. extendBounds also
 * sets the center of the children's box, which distanceSquaredTo uses. shiftX moves the offset,
 * the cached box and the center together without touching the children.
 */
package circuit.schematic;

import java.awt.Graphics2D;

public final class Composite extends SchematicElement {
    private final SchematicElement[] children;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    /**
     * Cached outer box in offset coordinates. The constructor fills it and shiftX keeps it in
     * step.
     */
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private final Text nameText;
    private final Text valueText;
    private float centerX;
    private float centerY;

    Composite(float ox, float oy, SchematicElement[] children, String name, float nx, float ny, String val, float vx, float vy) {
        this.children = children;
        offsetX = ox;
        offsetY = oy;
        nameText = new Text(name, nx, ny, (byte) 0);
        valueText = new Text(val, vx, vy, (byte) 0);
        // extendBounds also sets centerX and centerY, so it must run here before
        // distanceSquaredTo is used.
        Bounds b = new Bounds();
        extendBounds(b);
        minX = b.minX;
        minY = b.minY;
        maxX = b.maxX;
        maxY = b.maxY;
    }

    Composite(float ox, float oy, SchematicElement[] children, String name, float nx, float ny, float vx, float vy) {
        this(ox, oy, children, name, nx, ny, "", vx, vy);
    }

    Composite(float ox, float oy, SchematicElement[] children) {
        this(ox, oy, children, "", 0.0F, 0.0F, "", 0.0F, 0.0F);
    }

    /**
     * With null children, only the value label counts toward bounds and drawing, and the center is
     * never set from children.
     */
    public Composite(float ox, float oy, String name) {
        this(ox, oy, null, name, 0.0F, 0.0F, "", 0.0F, 0.0F);
    }

    @Override
    public final String toString() {
        return new StringBuilder("Comp, name = ").append(nameText.getText())
                .append(", val = ").append(valueText.getText()).toString();
    }

    public final String getName() {
        return nameText.getText();
    }

    public final void setValue(String v) {
        valueText.setText(v);
    }

    @Override
    public final void shiftX(float dx) {
        offsetX += dx;
        minX += dx;
        maxX += dx;
        centerX += dx;
    }

    @Override
    public final void extendBounds(Bounds b) {
        Bounds c = new Bounds();
        if (children != null) {
            for (SchematicElement child : children) {
                child.extendBounds(c);
            }

            // The center uses only the children's box, taken before the name label is merged.
            // Example: children spanning x 0 to 100 with offsetX 50 give centerX = 50 + 50 = 100.
            centerX = offsetX + 0.5F * (c.minX + c.maxX);
            centerY = offsetY + 0.5F * (c.minY + c.maxY);
            nameText.extendBounds(c);
        }

        valueText.extendBounds(c);
        c.minX += offsetX;
        c.maxX += offsetX;
        c.minY += offsetY;
        c.maxY += offsetY;
        // Merges into the caller's box, so several parts can accumulate into one box.
        b.minX = Math.min(c.minX, b.minX);
        b.maxX = Math.max(c.maxX, b.maxX);
        b.minY = Math.min(c.minY, b.minY);
        b.maxY = Math.max(c.maxY, b.maxY);
    }

    public final Composite hitTest(float x, float y) {
        // Edges count as hits.
        return x >= minX && x <= maxX && y >= minY && y <= maxY ? this : null;
    }

    public final float distanceSquaredTo(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        return dx * dx + dy * dy;
    }

    @Override
    public final void draw(Graphics2D g, float x, float y, float scale) {
        float ox = x + offsetX * scale;
        // The offset is subtracted on y because schematic y grows upward while screen y grows
        // downward.
        float oy = y - offsetY * scale;
        if (children != null) {
            for (SchematicElement child : children) {
                child.draw(g, ox, oy, scale);
            }

            nameText.draw(g, ox, oy, scale);
        }

        valueText.draw(g, ox, oy, scale);
    }
}
