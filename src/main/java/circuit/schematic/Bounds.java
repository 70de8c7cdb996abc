/*
 * Axis-aligned bounding box that the schematic elements' extendBounds methods grow in place. The
 * no-argument form starts empty, so the first point merged replaces all four limits.
 */
package circuit.schematic;

public final class Bounds {
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public Bounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Min starts at positive infinity and max at negative infinity, so Math.min and Math.max take
     * the first merged value. A box that is never extended reports a width and height of negative
     * infinity.
     */
    public Bounds() {
        this.minX = Float.POSITIVE_INFINITY;
        this.minY = Float.POSITIVE_INFINITY;
        this.maxX = Float.NEGATIVE_INFINITY;
        this.maxY = Float.NEGATIVE_INFINITY;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Bound: minX = ").append(minX)
                .append(", minY = ").append(minY).append(", maxX = ").append(maxX)
                .append(", maxY = ").append(maxY)
                .toString();
    }

    public final float width() {
        return maxX - minX;
    }

    public final float height() {
        return maxY - minY;
    }
}
