/*
 * Tests the multi-stage schematic tab after the wizard builds a Butterworth design of a given
 * order in a shown 1270x800 frame. Components are picked by column headers, first combo items and
 * localized button captions. The tests check stage switching and E-series rounding, and that edits
 * made in the dialog or the table recompute the other parts. They also cover the gain-pair search,
 * reset, saving five formats with overwrite confirmation, loading a design back, the load error,
 * and recalculating to the charts. File choosers and modal dialogs are opened with invokeLater and
 * handled from the test thread through waitDialog.
 */
package gui;

import static gui.GuiTestSupport.find;
import static gui.GuiTestSupport.mainPanel;
import static gui.GuiTestSupport.onEdt;
import static gui.GuiTestSupport.tabs;
import static gui.GuiTestSupport.press;
import static gui.GuiTestSupport.row;
import static gui.GuiTestSupport.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import circuit.schematic.Composite;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import filter.Component2;
import filter.FilterDesign;
import filter.FilterStage;

public class SchematicPanelTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These fields are set by designed(), which one test may call twice. close() disposes the last
     * frame.
     */
    private MainPanel panel;
    private SchematicPanel2 schematic;
    private JFrame frame;

    @After
    public void close() throws Exception
    {
        onEdt(() -> frame.dispose());
    }

    /** A 4th-order Butterworth lowpass at 1 kHz taken from the wizard into a shown window. */
    private void designed(String order) throws Exception
    {
        panel = mainPanel();
        if (frame != null)
        {
            // The earlier frame is disposed so that only the window of the newest design stays
            // shown.
            onEdt(() -> frame.dispose());
        }
        onEdt(() -> {
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(1270, 800);
            frame.setVisible(true);
        });
        MainPanelTest.design(panel, order, "Butterworth");
        schematic = find(panel, SchematicPanel2.class, p -> true);
    }

    private JTable valuesTable()
    {
        // The values table has four columns with the "used" header in column 3. Column 2 holds the
        // series value and column 3 the value in use.
        return find(schematic, JTable.class, t -> t.getColumnCount() == 4 && Messages.getString("Sch.HdrUsed").equals(t.getColumnName(3)));
    }

    private JTable gainTable()
    {
        // In the gain table, column 3 holds the deviation, and the headers of columns 1 and 2 name
        // the two parts of each pair.
        return find(schematic, JTable.class, t -> t.getColumnCount() > 3 && Messages.getString("Sch.HdrGainDeviation").equals(t.getColumnName(3)));
    }

    private JComboBox<?> combo(String firstItem, int nth)
    {
        // Takes the nth combo whose first item matches in string form. String.valueOf lets Integer
        // items match "1".
        return GuiTestSupport.all(schematic, JComboBox.class, c -> c.getItemCount() > 0 && firstItem.equals(String.valueOf(c.getItemAt(0)))).get(nth);
    }

    private JButton button(String key)
    {
        return find(schematic, JButton.class, b -> Messages.getString(key).equals(b.getText()));
    }

    private static String cell(JTable table, String name, int column)
    {
        return (String) table.getValueAt(row(table, name), column);
    }

    private FilterStage stage(int index)
    {
        return schematic.design.sections.get(index);
    }

    /** The cutoff frequency the drawing shows under the stage. */
    static double cutoff(FilterStage stage)
    {
        for (Component2 c : stage.getParameters())
        {
            if ("Freq".equals(c.name))
            {
                // Parses the text after the first '='. With no '=', indexOf gives -1, so the start
                // is 0 and the whole text is parsed.
                return ValueFormat.parseValue(c.text.substring(c.text.indexOf('=') + 1));
            }
        }
        throw new AssertionError("no Freq");
    }

    @Test
    public void showsEveryStageAndFollowsTheChosenStageAndSeries() throws Exception
    {
        designed("2");
        // Records the width of a one-stage drawing. For order 4 the drawing must be more than 1.8
        // times wider, which shows that both stages are drawn.
        float oneStage = find(schematic, DrawingPanel.class, d -> true).getWorldBounds().width();
        designed("4");
        onEdt(() -> {
            assertTrue(find(schematic, SummaryPanel.class, s -> true).getComponentCount() >= 6);
            assertTrue(find(schematic, DrawingPanel.class, d -> true).getWorldBounds().width() > 1.8 * oneStage);
            JTable params = find(schematic, JTable.class, t -> t.getColumnCount() == 2);
            // Choosing the second stage shows cascade 2 and Q 1.307, the higher of the two Q
            // values of a fourth-order Butterworth (about 0.541 and 1.307).
            combo("1", 0).setSelectedIndex(1);
            assertEquals("2", cell(params, Messages.getString("FltCascade"), 1));
            assertEquals("1.307", cell(params, Messages.getString("FltQ"), 1));
            JComboBox<?> resistors = combo("E3 20%", 0);
            // With series index 0 selected, R1 must already be a value of that series, so rounding
            // it to the nearest series value leaves it unchanged. Index 6 must then give a
            // different R1.
            resistors.setSelectedIndex(0);
            String r1 = cell(valuesTable(), "R1", 2);
            double standard = ValueFormat.parseValue(r1);
            assertEquals(standard, ESeries.roundNearest(standard, ESeries.buildSeries(0)), 1e-9);
            resistors.setSelectedIndex(6);
            assertNotEquals(r1, cell(valuesTable(), "R1", 2));
            // Clearing the design must disable Save.
            schematic.setDesign(null);
            assertFalse(button("Sch.BtnSave").isEnabled());
        });
    }

    /** Opens the component's dialog as a click on the drawing does, types the value and presses the button. */
    private void editByDialog(String name, String value, String buttonKey) throws Exception
    {
        SwingUtilities.invokeLater(() -> schematic.onSelected(0, new Composite(0, 0, name)));
        JDialog dialog = waitDialog(d -> d instanceof UnitValueDialog);
        onEdt(() -> {
            JTextField field = find(dialog.getContentPane(), JTextField.class, JTextField::isEditable);
            field.setText(value);
            find(dialog.getContentPane(), JButton.class, b -> Messages.getString(buttonKey).equals(b.getText())).doClick();
        });
    }

    @Test
    public void dialogEditRecomputesStageAroundValue() throws Exception
    {
        designed("4");
        // Cancel must leave R1 unchanged. OK must set the used value to 2k and recompute the other
        // parts, keeping the cutoff within 20 Hz of 1 kHz.
        editByDialog("R1", "2k", "Btn.Cancel");
        onEdt(() -> assertNotEquals(2000.0, ValueFormat.parseValue(cell(valuesTable(), "R1", 3)), 1e-6));
        editByDialog("R1", "2k", "Btn.OK");
        onEdt(() -> {
            assertEquals(2000.0, ValueFormat.parseValue(cell(valuesTable(), "R1", 3)), 1e-6);
            assertEquals(1000.0, cutoff(stage(0)), 20.0);
        });
        // A 1 mF C2 is out of range. A yellow label with the too-big message must appear in some
        // window within 40 × 50 ms, which is 2 seconds.
        editByDialog("C2", "1m", "Btn.OK");
        boolean shown = false;
        for (int i = 0; i < 40 && !shown; i++)
        {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
            {
                shown |= !GuiTestSupport.all(w, JLabel.class, l -> Color.YELLOW.equals(l.getBackground())
                    && Messages.getString("ExValTooBig").equals(l.getText())).isEmpty();
            }
        }
        assertTrue(shown);
        // The popup is made on the event thread, so none appears while that thread is busy.
        onEdt(() -> {
            new TemporaryPopupLauncher(schematic, "busy");
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
            for (Window w : Window.getWindows())
            {
                assertTrue(GuiTestSupport.all(w, JLabel.class, l -> "busy".equals(l.getText())).isEmpty());
            }
        });
    }

    @Test
    public void typedValueRecomputesAndBadTextRestores() throws Exception
    {
        designed("4");
        onEdt(() -> {
            JTable table = valuesTable();
            String c1 = cell(table, "C1", 3);
            // Typing 150 for R3 is kept and recomputes C1, so the cutoff stays within 50 Hz of 1
            // kHz. "abc" and "0" are both rejected, and the cell reverts to 150.
            table.setValueAt("150", row(table, "R3"), 3);
            assertEquals("150", cell(table, "R3", 3));
            assertNotEquals(c1, cell(table, "C1", 3));
            assertEquals(1000.0, cutoff(stage(0)), 50.0);
            table.setValueAt("abc", row(table, "R3"), 3);
            assertEquals("150", cell(table, "R3", 3));
            table.setValueAt("0", row(table, "R3"), 3);
            assertEquals("150", cell(table, "R3", 3));
        });
    }

    @Test
    public void gainPairsMeetAccuracyAndApplyToStage() throws Exception
    {
        designed("4");
        onEdt(() -> {
            // The accuracy field is found by its initial text "1". The entry 9 is limited to 5,
            // and every pair's deviation must then stay within ±5.
            JTextField accuracy = find(schematic, JTextField.class, f -> "1".equals(f.getText()));
            accuracy.setText("9");
            accuracy.postActionEvent();
            assertEquals("5", accuracy.getText());
            JTable pairs = gainTable();
            assertTrue(pairs.getRowCount() > 0);
            for (int i = 0; i < pairs.getRowCount(); i++)
            {
                assertTrue(Math.abs(Double.parseDouble((String) pairs.getValueAt(i, 3))) <= 5.0);
            }
            // Selecting a pair copies its two values into the used column of the parts named by
            // the pair table's column headers.
            pairs.setRowSelectionInterval(2, 2);
            assertEquals(pairs.getValueAt(2, 1), cell(valuesTable(), (String) pairs.getColumnModel().getColumn(1).getHeaderValue(), 3));
            assertEquals(pairs.getValueAt(2, 2), cell(valuesTable(), (String) pairs.getColumnModel().getColumn(2).getHeaderValue(), 3));
        });
    }

    @Test
    public void resetRecomputesFromSeries() throws Exception
    {
        designed("4");
        onEdt(() -> {
            JTable table = valuesTable();
            table.setValueAt("150", row(table, "R3"), 3);
            // Reset discards the typed 150 and sets the used values back to the series values.
            button("Sch.BtnReset").doClick();
            assertNotEquals("150", cell(table, "R3", 3));
            for (String name : new String[] { "C1", "C2" })
            {
                assertEquals(cell(table, name, 2), cell(table, name, 3));
            }
        });
    }

    /** Presses Save or Load, picks the filter of the extension and the file in the chooser. */
    private void choose(String buttonKey, File file) throws Exception
    {
        SwingUtilities.invokeLater(() -> button(buttonKey).doClick());
        JDialog dialog = waitDialog(d -> !GuiTestSupport.all(d.getContentPane(), JFileChooser.class, c -> true).isEmpty());
        onEdt(() -> {
            JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class, c -> true);
            // Chooses the filter whose first extension matches the file's suffix. This relies on
            // every choosable filter being a FileNameExtensionFilter.
            for (javax.swing.filechooser.FileFilter f : chooser.getChoosableFileFilters())
            {
                if (file.getName().endsWith("." + ((FileNameExtensionFilter) f).getExtensions()[0]))
                {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Flushes the event queue so the save or load has finished before returning.
        onEdt(() -> { });
    }

    @Test
    public void savesFiveFormatsAndLoadsTheDesignBack() throws Exception
    {
        designed("4");
        double[] saved = new double[1];
        onEdt(() -> {
            // Sets R3 to 150 and recalculates, then stores the gain at 1 kHz for comparison after
            // the design is loaded back.
            valuesTable().setValueAt("150", row(valuesTable(), "R3"), 3);
            button("Sch.BtnRecalc").doClick();
            saved[0] = MainPanelTest.gainDbAt(MainPanelTest.dataTable(panel), 1000);
        });
        File dir = folder.getRoot();
        for (String ext : new String[] { "htm", "png", "gif", "csv", "fdp" })
        {
            choose("Sch.BtnSave", new File(dir, "lp." + ext));
        }
        String html = new String(Files.readAllBytes(new File(dir, "lp.htm").toPath()), "UTF-8");
        // The HTML must reference the second stage's image, and each image file must be wider than
        // 100 px.
        assertTrue(html.contains("lp.htm_stage2.png"));
        assertTrue(ImageIO.read(new File(dir, "lp.htm_stage1.png")).getWidth() > 100);
        assertTrue(ImageIO.read(new File(dir, "lp.png")).getWidth() > 100);
        assertTrue(ImageIO.read(new File(dir, "lp.gif")).getWidth() > 100);
        String csv = new String(Files.readAllBytes(new File(dir, "lp.csv").toPath()), "UTF-8");
        // The CSV must list the second stage and R3 at 150. The .fdp file must deserialize as a
        // FilterDesign with 2 sections.
        assertTrue(csv.contains("Stage 2") && csv.contains("R3, 150, "));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "lp.fdp"))))
        {
            assertEquals(2, ((FilterDesign) in.readObject()).sections.size());
        }

        long before = new File(dir, "lp.csv").length();
        // Changing the selected stage and answering No to the overwrite prompt must leave the
        // CSV's length unchanged.
        onEdt(() -> combo("1", 0).setSelectedIndex(1));
        choose("Sch.BtnSave", new File(dir, "lp.csv"));
        press(waitDialog(Messages.getString("Sch.TitleSaveConfirm")), "No");
        assertEquals(before, new File(dir, "lp.csv").length());
        onEdt(() -> valuesTable().setValueAt("220", row(valuesTable(), "R3"), 3));
        choose("Sch.BtnSave", new File(dir, "lp.csv"));
        JDialog confirm = waitDialog(Messages.getString("Sch.TitleSaveConfirm"));
        // Closing the prompt's window must also keep the old CSV, so the 220 entered for R3 must
        // not appear in it.
        onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
        onEdt(() -> { });
        assertFalse(new String(Files.readAllBytes(new File(dir, "lp.csv").toPath()), "UTF-8").contains("R3, 220, "));

        // Replaces the design with a second-order Bessel and then loads the file. The two
        // sections, R3 = 150 and the exact 1 kHz gain must all come back, which shows that loading
        // also resweeps the data.
        MainPanelTest.design(panel, "2", "Bessel");
        choose("Sch.BtnLoad", new File(dir, "lp.fdp"));
        onEdt(() -> {
            assertEquals(2, schematic.design.sections.size());
            assertEquals("150", cell(valuesTable(), "R3", 3));
            assertEquals(saved[0], MainPanelTest.gainDbAt(MainPanelTest.dataTable(panel), 1000), 1e-9);
        });
    }

    @Test
    public void fileThatIsNoDesignShowsLoadError() throws Exception
    {
        designed("2");
        File bad = folder.newFile("bad.fdp");
        // Plain text is not a serialized object, so loading this file must show the error dialog
        // with the load-error message.
        Files.write(bad.toPath(), "not a design".getBytes("UTF-8"));
        choose("Sch.BtnLoad", bad);
        JDialog shown = waitDialog(Messages.getString("Sch.TitleError"));
        assertFalse(GuiTestSupport.all(shown.getContentPane(), JLabel.class,
            l -> Messages.getString("Sch.ExLoadError").equals(l.getText())).isEmpty());
        press(shown, "OK");
    }

    @Test
    public void recalcShowsDesignOnCharts() throws Exception
    {
        designed("4");
        onEdt(() -> {
            // Starting from tab 0, Recalc must switch to tab 2 and show -3 dB at 1 kHz in the
            // data.
            tabs(panel).setSelectedIndex(0);
            button("Sch.BtnRecalc").doClick();
            assertEquals(2, tabs(panel).getSelectedIndex());
            assertEquals(-3.0, MainPanelTest.gainDbAt(MainPanelTest.dataTable(panel), 1000), 0.2);
        });
    }
}
