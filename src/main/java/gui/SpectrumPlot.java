/*
 * Draws a frequency-sweep curve over a labelled grid with a linear or logarithmic x axis. setData
 * takes the amplitudes from a list of SweepPoint objects and stores them in a flat array,
 * converting to decibels if asked. It also sets a padded y range, then resets the cached height so
 * the next paint rebuilds the axes. paintComponent rebuilds the grid lines, tick marks, labels and
 * per-sample pixel x positions only when the size has changed. It then paints the background, the
 * cached axis geometry, the plot frame and the curve.
 */
package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import javax.swing.JComponent;

import circuit.units.ValueFormat;

final class SpectrumPlot extends JComponent {

    private static final Color backgroundColor = Color.WHITE;
    private static final Color axisColor = Color.BLACK;
    private static final Color gridColor = Color.GRAY;

    /**
     * The x range is kept both as raw frequencies and as natural logs, so the log axis can map
     * frequencies without recomputing logs of the endpoints.
     */
    private double xStart = 0.01;
    private double logXStart = Math.log(xStart);
    private double xEnd = xStart;
    private double logXEnd = Math.log(xEnd);
    /**
     * displayMin and displayMax are the y values mapped to the bottom and top of the plot; the
     * constructor and setData set them equal to rangeMin and rangeMax.
     */
    private double displayMax;
    private double displayMin;

    private double rangeMin = 0.0;
    private double rangeMax = 0.0;
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private final Rectangle plotBounds = new Rectangle();
    /**
     * These hold LineSegment and TextLabel objects built during a rebuild and redrawn unchanged on
     * every paint until the size changes again.
     */
    private final ArrayList gridLines = new ArrayList();
    private final ArrayList tickMarks = new ArrayList();
    private final ArrayList labels = new ArrayList();
    private Color lineColor = Color.BLACK;
    private ArrayList series = new ArrayList(0);
    private int seriesCount = 0;
    private boolean decibels = false;
    private boolean linearX = false;
    /**
     * Values are laid out series by series, with series.size() entries per series, in the same
     * order as pixelX.
     */
    private double[] values = new double[0];

    /**
     * The size seen at the last axis rebuild; setData stores -1 in lastHeight so the next paint
     * rebuilds even if the size is the same.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Holds the pixel column of each sweep point, indexed like series.
     */
    private int[] pixelX = new int[0];

    SpectrumPlot() {
        Dimension minSize = new Dimension(400, 300);
        setMinimumSize(minSize);
        setPreferredSize(minSize);

        // Always use '.' as the decimal separator.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        valueFormat.setDecimalFormatSymbols(symbols);

        rangeMin = -10.0;
        rangeMax = 10.0;
        displayMin = rangeMin;
        displayMax = rangeMax;
    }

    /**
     * The series must not be empty, since its first and last elements give the x range, and each
     * sample needs at least one amplitude because only column 0 is read. A frequency of zero or
     * less is logged as 0.01.
     */
    final void setData(ArrayList series, boolean decibels, boolean linearX, Color lineColor) {
        this.series = series;
        this.seriesCount = 1;
        this.lineColor = lineColor;
        this.decibels = decibels;
        this.linearX = linearX;
        double start = ((SweepPoint) series.get(0)).frequency;
        double end = ((SweepPoint) series.get(series.size() - 1)).frequency;
        this.xStart = start;
        this.logXStart = Math.log(start > 0 ? start : 0.01);
        this.xEnd = end;
        this.logXEnd = Math.log(end > 0 ? end : 0.01);
        double[] data = new double[series.size() * seriesCount];
        double rangeMax = Double.NEGATIVE_INFINITY;
        double rangeMin = Double.POSITIVE_INFINITY;
        int index = 0;

        // In decibel mode, amplitudes of zero or less are stored as -144 and left out of the
        // range, so silent samples do not stretch the y axis.
        if (decibels) {
            for (int column = 0; column < seriesCount; ++column) {
                for (SweepPoint sample : (ArrayList<SweepPoint>) series) {
                    double value = sample.amplitudes[column];

                    if (value > 0) {
                        value = ValueFormat.toDecibels(value);
                        rangeMax = Math.max(rangeMax, value);
                        rangeMin = Math.min(rangeMin, value);
                        data[index++] = value;
                    } else {
                        data[index++] = -144;
                    }
                }
            }
        } else {
            for (int column = 0; column < seriesCount; ++column) {
                for (SweepPoint sample : (ArrayList<SweepPoint>) series) {
                    double value = sample.amplitudes[column];
                    rangeMax = Math.max(rangeMax, value);
                    rangeMin = Math.min(rangeMin, value);
                    data[index++] = value;
                }
            }
        }

        this.values = data;
        // If no value reached the range, the center is 0. Otherwise the span is widened by 10%
        // with a half-range of at least 0.1. For example, values from -20 to -2 dB give center -11
        // and half-range 9.9, so the range is -20.9 to -0.9.
        double center = (rangeMax == Double.NEGATIVE_INFINITY && rangeMin == Double.POSITIVE_INFINITY ? 0.0 : (rangeMax + rangeMin) * 0.5);
        double halfRange = Math.max((rangeMax == Double.NEGATIVE_INFINITY && rangeMin == Double.POSITIVE_INFINITY ? 0.0 : (rangeMax - rangeMin) * 0.5 * 1.1), 0.1);
        this.rangeMin = center - halfRange;
        this.rangeMax = center + halfRange;
        if (halfRange < 0.01) {
            if (decibels) {
                this.rangeMin -= 6;
                this.rangeMax += 6;
            } else {
                this.rangeMin -= 1;
                this.rangeMax += 1;
            }
        }
        this.displayMin = this.rangeMin;
        this.displayMax = this.rangeMax;
        // Forces the axes to be rebuilt on the next paint.
        lastHeight = -1;
        repaint();
    }

    @Override
    final protected void paintComponent(Graphics graphics) {

        Graphics2D g = (Graphics2D) graphics;
        Stroke backup = g.getStroke();

        int width = getWidth();
        int height = getHeight();

        // The axis geometry depends only on the size, font and ranges, so it is rebuilt only when
        // one of the cached values no longer matches.
        if (lastWidth != width || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;

            this.gridLines.clear();
            this.tickMarks.clear();
            this.labels.clear();

            DecimalFormat format = valueFormat;
            Graphics gc = this.getGraphics();
            FontMetrics fontMetrics = gc.getFontMetrics();
            gc.dispose();
            int fontHeight = fontMetrics.getHeight();
            // Because >> binds after subtraction, this halves the ascent plus leading, which is
            // used to center each label on its grid line.
            int textOffsetY = fontHeight - fontMetrics.getDescent() >> 1;
            // The bottom of the component is kept for one text line of x labels plus 10 pixels of
            // tick marks.
            int plotHeight = height - fontHeight - 10;
            int textWidth = fontMetrics.stringWidth("888888");
            // The left margin fits a six-character label plus 10-pixel tick marks and one pixel of
            // spacing.
            int plotXStart = textWidth + 11;
            int plotWidth = width - plotXStart;
            int plotYStart = 0;
            this.plotBounds.x = plotXStart;
            this.plotBounds.y = plotYStart;
            this.plotBounds.width = plotWidth;
            this.plotBounds.height = plotHeight;
            double yratio = plotHeight / (this.displayMax - this.displayMin);
            // Smallest value step that keeps the y labels 1.5 lines apart.
            double minDelta = fontHeight * 1.5 / yratio;
            if (this.decibels) {
                // Decibel steps snap to multiples of 20 or 6, or to exactly 3. For example,
                // minDelta 8 becomes 6 × ceil(8/6) = 12, and 15 becomes 20.
                minDelta = minDelta > 12.0 ? 20.0 * Math.ceil(minDelta / 20.0) : (minDelta > 3.0 ? 6.0 * Math.ceil(minDelta / 6.0) : (minDelta > 1.0 ? 3.0 : GuiUtil.niceStep(minDelta)));
            } else {
                minDelta = GuiUtil.niceStep(minDelta);
            }
            double delta = minDelta;
            // The first label is placed at the largest multiple of delta not above displayMax. The
            // do-while then steps down while above displayMin, so at least one label is always
            // added.
            double iy = delta * Math.floor(this.displayMax / delta);

            do {
                // displayMax maps to pixel 0 and displayMin to plotHeight.
                int lineY = 0 + (int) ((this.displayMax - iy) * yratio);
                tickMarks.add(new LineSegment(plotXStart - 10, lineY, plotXStart, lineY, (byte) 0));
                gridLines.add(new LineSegment(plotXStart, lineY, plotXStart + plotWidth, lineY, (byte) 0));
                String label = format.format(iy);
                int labelWidth = fontMetrics.stringWidth(label);
                labels.add(new TextLabel(label, textWidth - labelWidth, lineY + textOffsetY, (byte) 0));
            } while ((iy -= delta) > this.displayMin);

            int labelY = height - fontMetrics.getDescent();
            if (this.linearX) {
                // Linear x ticks are spaced at least twice the width of seven wide characters. The
                // step comes from ValueFormat.niceStep, and the first tick is the first multiple
                // at or above xStart.
                double minSpacing = 2.0 * fontMetrics.stringWidth("XXXXXXX");
                double xratio = plotWidth / (this.xEnd - this.xStart);
                double deltax = ValueFormat.niceStep(minSpacing / xratio);
                double tickX = deltax * Math.ceil(this.xStart / deltax);
                do {
                    int lineX = plotXStart + (int) ((tickX - this.xStart) * xratio);
                    String label = ValueFormat.formatTime(tickX);
                    int labelWidth = fontMetrics.stringWidth(label);
                    labels.add(new TextLabel(label, lineX - (labelWidth >> 1), labelY, (byte) 0));
                    gridLines.add(new LineSegment(lineX, 0, lineX, plotHeight, (byte) 0));
                    tickMarks.add(new LineSegment(lineX, plotHeight, lineX, plotHeight + 10, (byte) 0));
                } while ((tickX += deltax) < this.xEnd);
            } else {
                double xratio = plotWidth / (this.logXEnd - this.logXStart);
                // This is the power of ten at or below xStart; for example, xStart 20 gives decade
                // 10.
                double decade = Math.pow(10.0, Math.floor(Math.log10(this.xStart > 0 ? this.xStart : 0.01)));
                double tickX = this.xStart;
                // Counts down the ticks left until the next decade, which gets a label.
                int i = 9;
                // For xStart 20 and decade 10: n = 2, i = 8, tickX = 30. The loop then gives minor
                // ticks from 30 to 90 and a labelled tick at 100. When xStart equals the decade, i
                // starts at 10, so the first tick is labelled.
                if (tickX > decade) {
                    int n = (int) (tickX / decade);
                    i = 9 - n;
                    i++;
                    n++;
                    tickX = decade * n;
                } else if (tickX == decade) {
                    i++;
                }
                do {
                    int lineX = plotXStart + (int) ((Math.log(tickX) - this.logXStart) * xratio);
                    --i;
                    // Reaching the decade boundary multiplies the step by ten, so after 100 the
                    // ticks continue at 200, 300 and so on.
                    if (i == 0) {
                        decade *= 10.0;
                        i = 9;
                    }
                    if (i == 9) {
                        tickMarks.add(new LineSegment(lineX, plotHeight, lineX, plotHeight + 10, (byte) 0));
                        String label = ValueFormat.formatGeneral(tickX);
                        int labelWidth = fontMetrics.stringWidth(label);
                        labels.add(new TextLabel(label, lineX - (labelWidth >> 1), labelY, (byte) 0));
                    } else {
                        // i is 5 at five times the previous decade, as at 50 between 10 and 100,
                        // which gets a 7-pixel tick; other minor ticks are 3 pixels long.
                        int tickLength = i % 5 == 0 ? 7 : 3;
                        tickMarks.add(new LineSegment(lineX, plotHeight, lineX, plotHeight + tickLength, (byte) 0));
                    }
                    gridLines.add(new LineSegment(lineX, 0, lineX, plotHeight, (byte) 0));
                } while ((tickX += decade) < this.xEnd);
            }
            int[] pixelXs = new int[series.size()];
            // Each sample is mapped with the same scale and origin as the ticks, so the curve
            // lines up with the grid.
            double xratio = plotWidth / (linearX ? this.xEnd - this.xStart : this.logXEnd - this.logXStart);
            double xOrigin = linearX ? this.xStart : this.logXStart;
            int i = 0;
            int n = pixelXs.length;
            while (i < n) {
                double position = ((SweepPoint) series.get(i)).frequency;
                if (!linearX) {
                    position = Math.log(position);
                }

                pixelXs[i] = plotXStart + (int) ((position - xOrigin) * xratio);
                ++i;
            }
            this.pixelX = pixelXs;

        }

        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.setColor(SpectrumPlot.gridColor);

        for (LineSegment line : (ArrayList<LineSegment>) this.gridLines) {
            g.drawLine(line.x1, line.y1, line.x2, line.y2);
        }

        g.setColor(SpectrumPlot.axisColor);

        for (LineSegment line : (ArrayList<LineSegment>) this.tickMarks) {
            g.drawLine(line.x1, line.y1, line.x2, line.y2);
        }

        for (TextLabel label : (ArrayList<TextLabel>) this.labels) {
            g.drawString(label.text, label.x, label.y);
        }

        g.drawRect(plotBounds.x, plotBounds.y, plotBounds.width - 1, plotBounds.height - 1);

        // seriesCount is 0 until setData runs, so before that only the empty grid is drawn.
        if (seriesCount > 0) {

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // Clipping to the plot rectangle keeps out-of-range values from drawing over the
            // labels; graphics is the same object as g, so this clip and the stroke also apply to
            // the drawLine calls below.
            g.setClip(plotBounds.x, plotBounds.y, plotBounds.width, plotBounds.height);

            double[] values = this.values;
            int sampleIndex = 0;
            int length = values.length / seriesCount;

            int offsetY = plotBounds.y;
            double rangeMax = this.displayMax;
            // yratio is recomputed from plotBounds because the cached rebuild variables are out of
            // scope here.
            double yratio = plotBounds.height / (rangeMax - this.displayMin);

            // Each pass of the outer loop draws one series block of length samples, starting again
            // from pixelX[0].
            while (sampleIndex < this.values.length) {
                graphics.setColor(lineColor);
                int lastX = pixelX[0];
                int x;
                // A value equal to displayMax maps to offsetY and lower values map further down,
                // using the same scale as the y grid.
                int y = offsetY - (int) ((values[sampleIndex++] - rangeMax) * yratio);
                int lastY = y;
                int minY = y;
                int maxY = y;
                for (int i = 1; i < length; ++i) {
                    x = this.pixelX[i];
                    y = offsetY - (int) ((values[sampleIndex] - rangeMax) * yratio);

                    if (x != lastX) {
                        // Samples sharing one pixel column are drawn as a vertical span.
                        if (minY != maxY) {
                            graphics.drawLine(lastX, minY, lastX, maxY);
                        }
                        // The connector runs from the first sample of the previous column to the
                        // current sample. Drawing one line per column plus a vertical span keeps
                        // dense sweeps cheap to draw.
                        graphics.drawLine(lastX, lastY, x, y);
                        lastX = x;
                        minY = y;
                        maxY = y;
                        lastY = minY;
                    } else {
                        // Only the y extent is tracked inside a column; the span is drawn once the
                        // next column is reached.
                        if (maxY < y) {
                            maxY = y;
                        }
                        if (minY > y) {
                            minY = y;
                        }
                    }

                    ++sampleIndex;
                }
            }
        }
        // Only the stroke saved at entry is restored here.
        g.setStroke(backup);
    }
}
