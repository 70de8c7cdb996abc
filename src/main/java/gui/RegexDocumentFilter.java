package gui;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Accepts an edit only if the whole resulting text fully matches the pattern; rejected edits are
 * dropped without notice.
 */
final class RegexDocumentFilter extends DocumentFilter {
    private final Pattern pattern;

    RegexDocumentFilter(String xregex) {
        pattern = Pattern.compile(xregex);
    }

    @Override
    public final void insertString(FilterBypass xbypass, int xoffset, String xstring, AttributeSet xattr) throws BadLocationException {
        StringBuilder builder = new StringBuilder();
        // Builds the text as it would be after the insert, so the pattern must also accept every
        // partial state the user types through.
        builder.append(xbypass.getDocument().getText(0, xbypass.getDocument().getLength()));
        builder.insert(xoffset, xstring);
        if (pattern.matcher(builder.toString()).matches()) {
            xbypass.insertString(xoffset, xstring, xattr);
        }
    }

    @Override
    public final void replace(FilterBypass xbypass, int xoffset, int xlength, String xstring, AttributeSet xattr) throws BadLocationException {
        StringBuilder builder = new StringBuilder();
        builder.append(xbypass.getDocument().getText(0, xbypass.getDocument().getLength()));
        // Same check as insertString, applied to the text after the replacement.
        builder.replace(xoffset, xoffset + xlength, xstring);

        if (pattern.matcher(builder.toString()).matches()) {
            xbypass.replace(xoffset, xlength, xstring, xattr);
        }
    }

}
