/*
 * Applies an insert or replace only when the whole text it would produce matches the regex.
 * Otherwise the edit is dropped without notice.
 */
package gui;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class RegexDocumentFilter extends DocumentFilter {
    private final Pattern pattern;

    RegexDocumentFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public final void insertString(FilterBypass bypass, int offset, String string, AttributeSet attr) throws BadLocationException {
        // Rebuilds the full would-be text, so the regex must describe the entire field. With
        // \d{0,3}, typing "4" into "123" is refused.
        StringBuilder builder = new StringBuilder();
        builder.append(bypass.getDocument().getText(0, bypass.getDocument().getLength()));
        builder.insert(offset, string);
        if (pattern.matcher(builder.toString()).matches()) {
            bypass.insertString(offset, string, attr);
        }
    }

    @Override
    public final void replace(FilterBypass bypass, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
        StringBuilder builder = new StringBuilder();
        builder.append(bypass.getDocument().getText(0, bypass.getDocument().getLength()));
        // offset..offset+length is the span being removed. An empty string makes this a pure
        // deletion, which must also leave a matching text.
        builder.replace(offset, offset + length, string);

        if (pattern.matcher(builder.toString()).matches()) {
            bypass.replace(offset, length, string, attr);
        }
    }

}
