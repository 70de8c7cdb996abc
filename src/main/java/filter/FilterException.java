package filter;

/**
 * Raised when an invalid filter setting is detected.
 *
 */

public final class FilterException extends Exception {
    public FilterException()                  { super(); }
    /**
     * Package-private; the message is either a localized text or a rejected component name.
     */
    FilterException(String message) { super(message); }
}
