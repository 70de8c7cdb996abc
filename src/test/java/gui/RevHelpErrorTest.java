/*
 * Covers the single-stage catalogue panel, the help page and the uncaught-error dialog. The
 * catalogue test walks every topology, edits part values in the table and through the value
 * dialog, recalculates, and saves an HTML report with its stage image. It then checks that closing
 * the overwrite confirmation leaves the file unchanged. Modal dialogs are opened with invokeLater
 * and found from the test thread with waitDialog, so the event thread stays free to show them.
 */
package gui;

import static gui.GuiTestSupport.find;
import static gui.GuiTestSupport.mainPanel;
import static gui.GuiTestSupport.onEdt;
import static gui.GuiTestSupport.press;
import static gui.GuiTestSupport.row;
import static gui.GuiTestSupport.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import circuit.schematic.Composite;
import circuit.units.ValueFormat;
import filter.Topology;

public class RevHelpErrorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static JTable table(SchematicPanel rev, int columns)
    {
        // The stage panel's tables are told apart by column count: 2 for parameters and 3 for part
        // values, with the value in column 2.
        return find(rev, JTable.class, t -> t.getColumnCount() == columns);
    }

    @Test
    public void catalogueEntriesShowAndRecomputeOnEdits() throws Exception
    {
        MainPanel panel = mainPanel();
        SchematicPanel rev = find(panel, SchematicPanel.class, p -> true);
        JComboBox<?> catalogue = find(rev, JComboBox.class, c -> c.getItemAt(0) instanceof Topology);
        onEdt(() -> {
            // There are 20 topologies. Each one must draw wider than 100 world units and fill both
            // tables.
            assertEquals(20, catalogue.getItemCount());
            for (int i = 0; i < catalogue.getItemCount(); i++)
            {
                catalogue.setSelectedIndex(i);
                String name = catalogue.getSelectedItem().toString();
                assertTrue(name, find(rev, DrawingPanel.class, d -> true).getWorldBounds().width() > 100);
                assertTrue(name, table(rev, 2).getRowCount() >= 5);
                assertTrue(name, table(rev, 3).getRowCount() >= 3);
            }
            catalogue.setSelectedItem(Topology.LowpassOnePoleInv);
            JTable values = table(rev, 3);
            values.setValueAt("2.2k", row(values, "R2"), 2);
            // The typed value "2.2k" is shown with the ohm sign appended.
            assertEquals("2.2k\u03a9", values.getValueAt(row(values, "R2"), 2));
        });

        // Calls onSelected as a click on R1 would. invokeLater is needed because the value dialog
        // is modal.
        SwingUtilities.invokeLater(() -> rev.onSelected(0, new Composite(0, 0, "R1")));
        JDialog dialog = waitDialog(d -> d instanceof UnitValueDialog);
        onEdt(() -> {
            // The new value goes into the dialog's only editable text field.
            find(dialog.getContentPane(), JTextField.class, JTextField::isEditable).setText("1k");
            find(dialog.getContentPane(), JButton.class, b -> Messages.getString("Btn.OK").equals(b.getText())).doClick();
        });
        onEdt(() -> {
            JTable values = table(rev, 3);
            assertEquals("1k\u03a9", values.getValueAt(row(values, "R1"), 2));
            find(rev, JButton.class, b -> Messages.getString("Sch.BtnRecalc").equals(b.getText())).doClick();
            // With R1 = 1k and R2 = 2.2k, the gain at 10 Hz must equal 2.2 in dB, the ratio 2.2k /
            // 1k.
            assertEquals(ValueFormat.toDecibels(2.2), MainPanelTest.gainDbAt(MainPanelTest.dataTable(panel), 10), 0.01);
        });

        // The report also writes an image beside it, named by appending _stage1.png to the report
        // name. The HTML must reference that image and contain the 2.2k value.
        File report = new File(folder.getRoot(), "stage.htm");
        save(rev, report);
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html.contains("stage.htm_stage1.png") && html.contains("2.2k"));
        assertTrue(new File(folder.getRoot(), "stage.htm_stage1.png").isFile());

        // Changes R2 and saves to the same file, which brings up the overwrite confirmation.
        onEdt(() -> table(rev, 3).setValueAt("3.3k", row(table(rev, 3), "R2"), 2));
        save(rev, report);
        JDialog confirm = waitDialog(Messages.getString("Sch.TitleSaveConfirm"));
        onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
        // The empty task flushes the event queue, so the window close is fully handled before the
        // file is read back.
        onEdt(() -> { });
        // Closing the confirmation window must not overwrite the file, so its content must equal
        // the first save.
        assertEquals(html, new String(Files.readAllBytes(report.toPath()), "UTF-8"));
    }

    /** Presses Save and picks the file in the chooser. */
    private static void save(SchematicPanel rev, File report) throws Exception
    {
        // The chooser is found as the dialog that contains a JFileChooser. approveSelection
        // accepts the file and closes the chooser.
        SwingUtilities.invokeLater(() -> find(rev, JButton.class, b -> Messages.getString("Sch.BtnSave").equals(b.getText())).doClick());
        JDialog save = waitDialog(d -> !GuiTestSupport.all(d.getContentPane(), JFileChooser.class, c -> true).isEmpty());
        onEdt(() -> {
            JFileChooser chooser = find(save.getContentPane(), JFileChooser.class, c -> true);
            chooser.setSelectedFile(report);
            chooser.approveSelection();
        });
        // Flushes the event queue so the save has finished before the caller reads files.
        onEdt(() -> { });
    }

    @Test
    public void helpPageScrollsToAnchors() throws Exception
    {
        HelpPanel[] help = new HelpPanel[1];
        JFrame[] frame = new JFrame[1];
        onEdt(() -> {
            // The frame is shown so that the page's visible rectangle is meaningful.
            help[0] = new HelpPanel();
            frame[0] = new JFrame();
            frame[0].add(help[0]);
            frame[0].setSize(400, 200);
            frame[0].setVisible(true);
        });
        JEditorPane page = find(help[0], JEditorPane.class, p -> true);
        // The page text loads later, so this waits up to about 5 seconds for it to contain "Rev".
        for (int i = 0; i < 100 && !page.getText().contains("Rev"); i++)
        {
            Thread.sleep(50);
        }
        onEdt(() -> {
            assertTrue(page.getText().contains("Wizard"));
            assertEquals(0, page.getVisibleRect().y);
            // Activating a link with a null URL and the description "#rev" must scroll the page
            // down from the top.
            help[0].hyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "#rev"));
            assertTrue(page.getVisibleRect().y > 0);
            frame[0].dispose();
        });
    }

    @Test
    public void uncaughtErrorShowsTraceAndYesGoesOn() throws Exception
    {
        boolean[] wentOn = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            // The handler runs on the event thread and shows a modal dialog. wentOn is set only
            // after that dialog returns. The trace names this test class because the exception is
            // created here.
            new ExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            wentOn[0] = true;
        });
        JDialog dialog = waitDialog(Messages.getString("Log.MsgErrorTitle"));
        String trace = find(dialog.getContentPane(), JTextArea.class, a -> true).getText();
        assertTrue(trace.contains("IllegalStateException: boom") && trace.contains("RevHelpErrorTest"));
        press(dialog, "Yes");
        onEdt(() -> assertTrue(wentOn[0]));
    }
}
