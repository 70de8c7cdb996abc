package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * Shows a message in a large yellow label for about three seconds, then hides it. Meant to run on
 * its own thread: the sleep happens there, while building, showing and hiding the popup are queued
 * on the event thread. The popup's top-left corner is placed at the component's centre.
 */
final class TemporaryPopup implements Runnable {
    private final String message;
    private final JComponent component;

    TemporaryPopup(String message, JComponent component) {
        super();
        this.message = message;
        this.component = component;
    }

    /** Waits here; the label and popup are made, shown and hidden on the event thread. */
    @Override
    public final void run() {
        // A one-element array lets both lambdas share the popup: the show task stores it and the
        // hide task reads it. It stays null if the show task fails before storing it.
        final Popup[] popup = new Popup[1];
        try {
            SwingUtilities.invokeLater(() -> {
                JLabel label = new JLabel(message);
                label.setForeground(Color.BLACK);
                label.setOpaque(true);
                label.setBackground(Color.YELLOW);
                Font font = label.getFont();
                // Doubles the font size.
                label.setFont(font.deriveFont((float) (font.getSize() << 1)));
                Point location = component.getLocationOnScreen();
                popup[0] = PopupFactory.getSharedInstance().getPopup(
                        component, label,
                        location.x + (component.getWidth() >> 1), location.y + (component.getHeight() >> 1));
                popup[0].show();
            });
            // An interrupt ends the wait early; finally still queues the hide.
            Thread.sleep(3000);
        }
        catch (InterruptedException e) {
        }
        finally {
            SwingUtilities.invokeLater(() -> {
                if (popup[0] != null) {
                    popup[0].hide();
                }
            });
        }
    }
}
