package gui;

import javax.swing.JComponent;

/**
 * Runs the popup on its own thread so its three-second wait never blocks the caller; a null owner
 * shows nothing.
 */
final class TemporaryPopupLauncher {
    public TemporaryPopupLauncher(JComponent xowner, String sxtext) {
        if (xowner != null) {
            new Thread(new TemporaryPopup(sxtext, xowner)).start();
        }
    }

}
