package gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Handles window closing action
 *
 */
final class CloseAction extends AbstractAction {

	/**
	 * The dialog
	 */
	private UnitValueDialog dialog;

	/**
	 * Create the action
	 *
	 * @param dialog
	 *            the dialog
	 */
	CloseAction(final UnitValueDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Closes without changing the component's sensitivity, whereas Cancel stores -1 there.
		dialog.setVisible(false);
		dialog.dispose();
	}
}
