package gui;

import javax.swing.JComponent;

/**
 * Starts a thread that shows a timed popup over owner; does nothing when owner is null.
 */
final class TemporaryPopupLauncher {
    public TemporaryPopupLauncher(JComponent owner, String text) {
        if (owner != null) {
            new Thread(new TemporaryPopup(text, owner)).start();
        }
    }

}
