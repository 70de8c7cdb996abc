package gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Table that can select all text in the editing component when cell editing is started. Which kinds of events
 * (mouse, action, key) trigger the selection is controlled by flags; editing started without an event always
 * selects all text when any flag is set.
 */
public class SelectAllTable extends JTable {

	/**
	 * Does a mouse-click event enable autoselection of all text?
	 */
	private boolean selectOnMouse = false;

	/**
	 * Does an Action event enable autoselection of all text?
	 */
	private boolean selectOnAction = false;

	/**
	 * Does a key event enable autoselection of all text?
	 */
	private boolean selectOnKey = false;

	/**
	 * Create the table with the supplied TableModel
	 *
	 * @param tm
	 *            the TableModel
	 */
	public SelectAllTable(final TableModel tm) {
		// Null column and selection models make JTable create its defaults.
		super(tm, null, null);
	}

	@Override
	public final boolean editCellAt(final int row, final int column, final EventObject e) {
		// Editing must start first so the editor component exists before its text is selected.
		final boolean result = super.editCellAt(row, column, e);

		// All flags start false, so nothing is selected until enableSelectAll is called.
		if (selectOnMouse || selectOnAction || selectOnKey) {
			final Component editor = getEditorComponent();
			if (editor != null && editor instanceof JTextComponent) {
				// Editing started without an event selects all text whenever any flag is set.
				if (e == null) {
					((JTextComponent) editor).selectAll();
				}
				else if (e instanceof KeyEvent && selectOnKey) {
					((JTextComponent) editor).selectAll();
				}
				else if (e instanceof ActionEvent && selectOnAction) {
					((JTextComponent) editor).selectAll();
				}
				else if (e instanceof MouseEvent && selectOnMouse) {
					// Deferred until the current mouse event is handled, so the click that started
					// editing cannot undo the selection.
					SwingUtilities.invokeLater(new SelectAllTask(editor));
				}
			}
		}
		// The result of super is returned whether or not text was selected.
		return result;
	}

	/**
	 * Set the selectAll properties.
	 */
	public final void enableSelectAll() {
		selectOnMouse = true;
		selectOnAction = true;
		selectOnKey = true;
	}

}
