/*
 * Immutable pair of a display label and its already formatted text value.
 */
package filter;

public final class LabeledValue {

    public final String label;
    public final String value;

    public LabeledValue(String label, String strVal) {
        this.label = label;
        this.value = strVal;
    }
}
