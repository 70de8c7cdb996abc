/*
 * Helpers shared by the GUI tests. They search components depth-first by type and predicate, look
 * up a table row by its first-column name, and run code on the Swing event thread with
 * invokeAndWait. They also poll for dialogs that an action opens later. waitDialog and press must
 * be called from the test thread: waitDialog sleeps between polls, and press uses invokeAndWait,
 * which the event thread cannot call.
 */
package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Finds components of the program's own windows and runs actions on the event thread. */
final class GuiTestSupport
{
    /**
     * Walks the tree in pre-order, with each parent before its children, so list order follows
     * nesting and then getComponents order. Every Swing component is a Container, so the walk also
     * enters the inner children of composite components.
     */
    static <T extends Component> ArrayList<T> all(Container root, Class<T> type, Predicate<T> filter)
    {
        ArrayList<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && filter.test(type.cast(c)))
            {
                found.add(type.cast(c));
            }
            if (c instanceof Container)
            {
                found.addAll(all((Container) c, type, filter));
            }
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> filter)
    {
        // Takes the first match in that order. find never returns null; it throws an
        // AssertionError naming the type instead.
        ArrayList<T> found = all(root, type, filter);
        if (found.isEmpty())
        {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found.get(0);
    }

    /** The row of a table whose first column holds the name. */
    static int row(JTable table, String name)
    {
        // The name is compared with equals on the cell value, so only equal String cells match.
        // The first matching row wins.
        for (int i = 0; i < table.getRowCount(); i++)
        {
            if (name.equals(table.getValueAt(i, 0)))
            {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    static void onEdt(Runnable r) throws Exception
    {
        // invokeAndWait blocks until the action has run, so assertions inside it complete before
        // the caller continues.
        SwingUtilities.invokeAndWait(r);
    }

    static MainPanel mainPanel() throws Exception
    {
        // The one-element array lets the lambda hand back the panel it builds, since a lambda can
        // only capture effectively final locals.
        final MainPanel[] panel = new MainPanel[1];
        onEdt(() -> panel[0] = new MainPanel("test"));
        return panel[0];
    }

    static JTabbedPane tabs(MainPanel panel)
    {
        return find(panel, JTabbedPane.class, t -> true);
    }

    /** Waits for a shown dialog that an action opened later on the event thread. */
    static JDialog waitDialog(Predicate<JDialog> filter) throws Exception
    {
        // Polls up to 100 times at 50 ms intervals, about 5 seconds in all, and returns the first
        // shown JDialog that passes the filter.
        for (int i = 0; i < 100; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing() && filter.test((JDialog) w))
                {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    static JDialog waitDialog(String title) throws Exception
    {
        return waitDialog(d -> title.equals(d.getTitle()));
    }

    /** Presses the option button of a message or confirm dialog. */
    static void press(JDialog dialog, String text) throws Exception
    {
        onEdt(() -> find(dialog.getContentPane(), JButton.class, b -> text.equals(b.getText())).doClick());
    }

}
