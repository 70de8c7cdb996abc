package filter;

/**
 * A component parameter (R, C, derived value, or descriptive text) of a selected filter section.
 */
public final class Component2 {

    /**
     * The owning filter stage.
     */
    public final FilterStage owner;

    /**
     * Kind of the entry (1 capacitor, 2 resistor, 4 derivation constant, 6 descriptive text).
     */
    public final int kind;
    
    /**
     * Full name of the component (e.g. C1, C2, ...).
     */
    public final String name;

    /**
     * Value of a capacitor, resistor, or derivation constant.
     * It is unused for descriptive text entries.
     */
    public double value;

    /**
     * Result value under consideration of E-series round-off.
     */
    public double sensitivity;

    /**
     * Text shown as is in an info table.
     */
    public String text;

    /**
     * Creates a capacitor, resistor, or derivation constant of a filter.
     */
    public Component2(FilterStage owner, int kind, String name, double value, double result) {
        // Numeric entries carry no text.
        this.owner       = owner;
        this.kind        = kind;
        this.name        = name;
        this.value       = value;
        this.sensitivity = result;
        this.text        = null;
    }

    /**
     * Creates a descriptive text entry of a filter.
     */
    public Component2(FilterStage owner, String name, String text) {
        // Text entries always have kind 6 and zero values.
        this.owner       = owner;
        this.kind        = 6;
        this.name        = name;
        this.value       = 0.0;
        this.sensitivity = 0.0;
        this.text        = text;
    }

    @Override
    public final String toString() {
        // Omits the rounded value and the text.
        return name + ", val = " + value;
    }

}
