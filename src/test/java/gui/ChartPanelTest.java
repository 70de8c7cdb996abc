/*
 * Tests the frequency-response chart tab. Before each test, a fourth-order Butterworth design is
 * built by the wizard in a shown 1270x800 frame and the chart tab is selected. Each test drives
 * the chart on the event thread by setting field text, clicking buttons and dispatching mouse
 * events built by hand. The readouts are checked through the chart's text fields by position. The
 * plot's horizontal limits are read from private fields of ChartPanel2 by reflection. Resweeps are
 * checked in the shared data table that MainPanelTest locates.
 */
package gui;

import static gui.GuiTestSupport.find;
import static gui.GuiTestSupport.mainPanel;
import static gui.GuiTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import circuit.units.ValueFormat;

public class ChartPanelTest
{
    /**
     * These four fields are set anew by designed() before each test, and the frame is disposed
     * after each test by close().
     */
    private MainPanel panel;
    private ChartPanel chart;
    private ChartPanel2 plot;
    private JFrame frame;

    @Before
    public void designed() throws Exception
    {
        // The frame is shown before the design, so the plot has a real width and the components
        // report isShowing. The cursor search and the scale check rely on both.
        panel = mainPanel();
        onEdt(() -> {
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(1270, 800);
            frame.setVisible(true);
        });
        // The design call stays outside onEdt because design calls onEdt itself, and invokeAndWait
        // throws an Error when it is called from the event thread.
        MainPanelTest.design(panel, "4", "Butterworth");
        onEdt(() -> {
            // find returns the first match in depth-first order. Selecting the chart tab puts the
            // plot on screen.
            chart = find(panel, ChartPanel.class, c -> true);
            plot = find(chart, ChartPanel2.class, c -> true);
            GuiTestSupport.tabs(panel).setSelectedComponent(chart);
        });
    }

    @After
    public void close() throws Exception
    {
        onEdt(() -> frame.dispose());
    }

    /**
     * The index counts every JTextField under the chart in depth-first order, so the mapping given
     * for text() depends on the layout's nesting order.
     */
    private JTextField field(int index)
    {
        return GuiTestSupport.all(chart, JTextField.class, f -> true).get(index);
    }

    /** Readout fields 0..4 (frequency, gain, phase, delay, Zin), then From, To, Points. */
    private String text(int index)
    {
        return field(index).getText();
    }

    private void press(String key)
    {
        // The button is matched by its localized caption. find throws an AssertionError if no
        // button has that caption.
        find(chart, JButton.class, b -> Messages.getString(key).equals(b.getText())).doClick();
    }

    private double domain(String name) throws Exception
    {
        // Reads a private double by name. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which the tests turn into an AssertionError.
        Field f = ChartPanel2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getDouble(plot);
    }

    private void mouse(int id, int x, int modifiers)
    {
        // Every event is sent at y = 200. The button is BUTTON3 only when the modifiers are
        // exactly BUTTON3_DOWN_MASK; otherwise it is BUTTON1, including on releases sent with
        // modifiers 0.
        plot.dispatchEvent(new MouseEvent(plot, id, 0, modifiers, x, 200, 1, false,
            modifiers == InputEvent.BUTTON3_DOWN_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    @Test
    public void draggingTheCursorFillsTheReadout() throws Exception
    {
        onEdt(() -> {
            // Before any drag, the cursor readout shows 1 kHz.
            assertEquals("1 kHz", text(0));
            int x = 0;
            // Moves right one pixel at a time until the plot shows the east-resize cursor, which
            // marks the grab point of the cursor line. If that cursor never appears, the loop
            // stops at the plot width.
            while (x < plot.getWidth() && plot.getCursor().getType() != Cursor.E_RESIZE_CURSOR)
            {
                mouse(MouseEvent.MOUSE_MOVED, ++x, 0);
            }
            // Presses at the grab point, drags 200 px to the right and releases there.
            mouse(MouseEvent.MOUSE_PRESSED, x, InputEvent.BUTTON1_DOWN_MASK);
            mouse(MouseEvent.MOUSE_DRAGGED, x + 200, InputEvent.BUTTON1_DOWN_MASK);
            mouse(MouseEvent.MOUSE_RELEASED, x + 200, 0);
            // A fourth-order Butterworth falls about 24 dB at twice its 1 kHz corner, so a readout
            // above 2 kHz should also give a gain below -20 dB.
            assertTrue(text(0), ValueFormat.parseValue(text(0)) > 2000);
            assertTrue(text(1), Double.parseDouble(text(1)) < -20);
        });
    }

    @Test
    public void rangeFieldsRescaleAndCalcResweeps() throws Exception
    {
        onEdt(() -> {
            // The From field is committed by an action event, as Enter would send it.
            field(5).setText("100");
            field(5).postActionEvent();
            // The To field is committed by calling its focus listeners directly, because a real
            // focus change is not certain in a test.
            field(6).setText("10k");
            for (FocusListener l : field(6).getFocusListeners())
            {
                l.focusLost(new FocusEvent(field(6), FocusEvent.FOCUS_LOST));
            }
            try
            {
                // The plot limits must enclose the entered 100 Hz to 10 kHz, each with a margin
                // smaller than a factor of two.
                assertTrue(domain("domainMin") + " " + domain("domainMax"), domain("domainMin") > 50 && domain("domainMin") < 100);
                assertTrue(domain("domainMax") + "", domain("domainMax") > 10000 && domain("domainMax") < 20000);
            }
            catch (Exception e)
            {
                // The reflection calls throw checked exceptions, which a Runnable cannot pass on,
                // so they are wrapped here.
                throw new AssertionError(e);
            }
            // Sets 50 points and clicks the chart's checkbox (linear spacing) before Calc. The
            // clicks happen in this order so the resweep uses both settings.
            field(7).setText("50");
            find(chart, JCheckBox.class, c -> true).doClick();
            press("Chart.BtnCalc");
            JTable data = MainPanelTest.dataTable(panel);
            // With linear spacing, the rows run from 100 to 10000 in equal steps of (10000 - 100)
            // / 49 ≈ 202.04 Hz, which the neighbour-difference check confirms.
            assertEquals(50, data.getRowCount());
            double f0 = Double.parseDouble((String) data.getValueAt(0, 0));
            double f1 = Double.parseDouble((String) data.getValueAt(1, 0));
            double f2 = Double.parseDouble((String) data.getValueAt(2, 0));
            assertEquals(100.0, f0, 1e-9);
            assertEquals(f1 - f0, f2 - f1, 1e-2);
            assertEquals(10000.0, Double.parseDouble((String) data.getValueAt(49, 0)), 1e-9);
        });
    }

    @Test
    public void phaseBottomFollowsATopBelowIt() throws Exception
    {
        onEdt(() -> {
            // The top and bottom phase combos are told apart by their first items, 180 and 90.
            JComboBox<?> top = find(chart, JComboBox.class, c -> "180".equals(c.getItemAt(0)));
            JComboBox<?> bottom = find(chart, JComboBox.class, c -> "90".equals(c.getItemAt(0)));
            bottom.setSelectedItem("90");
            assertEquals("90", bottom.getSelectedItem());
            // Raising the top to -90, which lies below the bottom's 90, forces the bottom down to
            // -180.
            top.setSelectedItem("-90");
            assertEquals("-180", bottom.getSelectedItem());
        });
    }

    @Test
    public void zoomAndFitAndScaleChoice() throws Exception
    {
        onEdt(() -> {
            try
            {
                // The span is taken as the ratio max/min. Zooming in must shrink it, and zooming
                // out must restore it to within one part in a million.
                double span = domain("domainMax") / domain("domainMin");
                press("Chart.BtnZoomInHor");
                assertTrue(domain("domainMax") / domain("domainMin") < span);
                press("Chart.BtnZoomOutHor");
                assertEquals(span, domain("domainMax") / domain("domainMin"), span * 1e-6);
                // Zoomed in until the scroll extent is below the plot width, a right-drag still pans.
                for (int i = 0; i < 20; i++)
                {
                    press("Chart.BtnZoomInHor");
                }
                double min = domain("domainMin");
                // A right-drag from x = 600 to x = 400 moves the view toward higher frequencies,
                // so domainMin must rise.
                mouse(MouseEvent.MOUSE_PRESSED, 600, InputEvent.BUTTON3_DOWN_MASK);
                mouse(MouseEvent.MOUSE_DRAGGED, 400, InputEvent.BUTTON3_DOWN_MASK);
                mouse(MouseEvent.MOUSE_RELEASED, 400, 0);
                assertTrue(domain("domainMin") > min);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
            press("Chart.BtnFitAll");
            // The scale combo is the one whose second item is the localized dB label.
            JComboBox<?> scale = find(chart, JComboBox.class, c -> Messages.getString("Chart.LbldB").equals(c.getItemAt(1)));
            assertTrue(scale.isShowing());
            // After Fit All, the gain readout is -3 dB (±0.2), the Butterworth corner value.
            assertEquals(-3.0, Double.parseDouble(text(1)), 0.2);
            scale.setSelectedIndex(0);
            // Index 0 shows gain as a plain ratio: -3.01 dB is 10^(-3.01/20) ≈ 0.7071, which is
            // √0.5.
            assertEquals(Math.sqrt(0.5), Double.parseDouble(text(1)), 0.02);
        });
    }

    @Test
    public void dataKeepsSelectedFrequencyAcrossResweep() throws Exception
    {
        onEdt(() -> {
            JTable data = MainPanelTest.dataTable(panel);
            int row = 0;
            // Finds the first row at 2000 Hz or above and selects it.
            while (Double.parseDouble((String) data.getValueAt(row, 0)) < 2000)
            {
                row++;
            }
            data.setRowSelectionInterval(row, row);
            field(7).setText("300");
            press("Chart.BtnCalc");
            assertEquals(300, data.getRowCount());
            double kept = Double.parseDouble((String) data.getValueAt(data.getSelectedRow(), 0));
            // After the resweep to 300 points, the selected row must still sit within 100 Hz of
            // 2000.
            assertEquals(2000.0, kept, 100.0);
        });
    }
}
