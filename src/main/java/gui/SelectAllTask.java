/*
 * Runnable that selects all text in a component; the component must be a JTextComponent, or run
 * throws ClassCastException.
 */
package gui;

import java.awt.Component;

import javax.swing.text.JTextComponent;

final class SelectAllTask implements Runnable {
    private final Component target;

    SelectAllTask(Component c) {
        target = c;
    }

    @Override
    public final void run() {
        ((JTextComponent) target).selectAll();
    }
}
