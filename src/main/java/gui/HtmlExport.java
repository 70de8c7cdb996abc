/*
 * Writes a filter design, or one of its stages, as a UTF-8 HTML 4.01 page, and saves each stage
 * schematic as a PNG file beside that page. writeHtmlReport emits a summary table for the whole
 * design, then one table per section with its gain and Q, then the schematics, then one parts
 * table per section. writeCascadeReport produces the same kind of page for a single stage, without
 * the gain and Q rows. Both report methods call writeStageImage, which saves the PNG and writes
 * its img tag into the same stream. Any exception becomes an IOException, and the stream is closed
 * in a finally block.
 */
package gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import circuit.schematic.Bounds;
import circuit.schematic.SchematicElement;
import circuit.units.ESeries;
import circuit.units.ValueFormat;
import filter.Component2;
import filter.FilterDesign;
import filter.FilterStage;
import filter.LabeledValue;

/**
 * The report methods are static, so they need no instance; an instance only carries the frequency
 * and coefficient array given to its constructor.
 */
final class HtmlExport
{
    final double[] coefficients;
    final double frequency;

    HtmlExport(final double frequency, final double[] coefficients)
    {
        this.frequency = frequency;
        // The array reference is stored as passed, so the caller and this object share the same
        // array.
        this.coefficients = coefficients;
    }

    /**
     * Measures every schematic element, pads the box, paints the elements into an ARGB image and
     * saves it as report name plus "_stage<n>.png" in the report's directory. The img tag uses the
     * bare file name, so the page finds the image relative to its own folder. Two stages with the
     * same stage number write to the same PNG path.
     */
    private static void writeStageImage(final File report, final PrintStream out, final FilterStage stage) throws IOException
    {
        final ArrayList<SchematicElement> elements = stage.getSchematic();

        // Starts from an inverted box, with mins at Integer.MAX_VALUE and maxes at its negation,
        // so the first extendBounds call replaces every edge.
        final Bounds bounds = new Bounds(Integer.MAX_VALUE, Integer.MAX_VALUE, -Integer.MAX_VALUE, -Integer.MAX_VALUE);

        for (final SchematicElement element : elements)
        {
            element.extendBounds(bounds);
        }

        // Adds a 10-unit margin on every side, which widens each span by 20 before the image is
        // sized.
        bounds.minX -= 10;
        bounds.maxX += 10;
        bounds.minY -= 10;
        bounds.maxY += 10;

        // Adding 0.5 before the int cast rounds a non-negative size to the nearest pixel, e.g.
        // 200.6 becomes 201 and 200.4 becomes 200.
        final BufferedImage image = new BufferedImage((int) (bounds.width() + 0.5f), (int) (bounds.height() + 0.5f), BufferedImage.TYPE_INT_ARGB);

        final Graphics2D g2d = (Graphics2D) image.getGraphics();
        // Paints the whole image with the background color first, so uncovered areas are not left
        // transparent in the ARGB image.
        g2d.setColor(SchematicElement.backgroundColor);
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());

        // cx moves the centre of the bounds to the centre of the image; e.g. minX -10, maxX 190
        // and width 200 give cx = 0.5 * (200 - 180) = 10. cy adds the bound sum where cx subtracts
        // it, so the two axes are offset with opposite signs.
        final float cy = 0.5f * (image.getHeight() + (bounds.maxY + bounds.minY));
        final float cx = 0.5f * (image.getWidth() - (bounds.maxX + bounds.minX));

        for (final SchematicElement element : elements)
        {
            // Each element is drawn at scale 1 with the shared offsets, in the list's order.
            element.draw(g2d, cx, cy, 1);
        }

        final File pngFile = new File(report.getParentFile(), report.getName() + "_stage" + Integer.toString(stage.stage) + ".png");
        ImageIO.write(image, "png", pngFile);

        // The width and height attributes are the image's pixel size, so the browser shows it
        // unscaled.
        out.format(
                "<table align='center'><tr><td><img width='%s' height='%s' align='middle' src='%s'></td></tr></table>",
                Integer.toString(image.getWidth()), Integer.toString(image.getHeight()), pngFile.getName()
        );
    }

    /**
     * The three series arguments index ESeries.seriesLabels and select the series passed to
     * ESeries.buildSeries. An out-of-range index throws inside the try block and reaches the
     * caller as an IOException. Sections appear in the order of design.sections in every part of
     * the page.
     */
    static void writeHtmlReport(final File report, final FilterDesign design, final int capacitorSeries, final int resistorSeries, final int inductorSeries) throws IOException
    {
        // Declared outside the try block so the finally block can close it; it stays null if
        // opening the file fails.
        PrintStream out = null;

        try
        {
            // Creates or truncates the report file, using the UTF-8 encoding that the meta tag
            // below declares.
            out = new PrintStream(report, "UTF-8");
            // Opens an outer centred table cell that holds the whole report and stays open until
            // the closing markup at the end.
            out.format(
                    // @noformat
                    "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" " +
                    "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                    
                    "<html>" +
                    "<head>" +
                        "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" +
                        "<meta name='title' content='%s'>" +
                        "<meta name='description' content='%s'>" +
                        "<title>%s</title>" +
                    "</head>" +
                    
                    "<body>" +
                    "<hr>" +
                    "<table border='0' style='margin: 0 auto;'>" +
                        "<tr>" +
                            "<td align='center'>",
                    // @format, @noformat
                    Messages.text("AppName"), Messages.text("AppName"), Messages.text("AppName")
            );

            out.format("<h3>%s: %s</h3>", Messages.text("HtmlFilter"), design.filterType.toString());
            out.format(
                    // @noformat
                    "<hr>" +
                    "<table align='center'>" +
                        "<tr bgcolor='#EAEAEA'>" +
                            "<th>%s</th>" +
                            "<th>%s</th>" +
                        "</tr>",
                    // @format
                    Messages.text("HtmlName"), Messages.text("HtmlValue")
            );

            // Alternates row backgrounds: parity 0 gives white (#FFFFFF), parity 1 gives light
            // grey (#F0F0F0).
            int parity = 0;
            for (final LabeledValue value : design.getInfoItems())
            {
                out.format(
                        "<tr bgcolor='%s'>" +
                            "<td align='right'><b>%s:</b></td>" +
                            "<td>%s</td>" +
                        "</tr>",
                        (parity != 0 ? "#F0F0F0" : "#FFFFFF"), value.label, value.value
                );
                parity ^= 1;
            }

            // The gain row continues the alternation; e.g. three info items leave parity at 1, so
            // this row is grey.
            final double gain = design.totalGain();
            out.format(
                    "<tr bgcolor='%s'>" +
                        "<td align='right'><b>%s:</b></td>" +
                        "<td>%s</td>" +
                    "</tr>",
                    (parity != 0 ? "#F0F0F0" : "#FFFFFF"), Messages.text("HtmlGain"),
                    Messages.format("FltGainParam2", ValueFormat.formatGeneral(gain), ValueFormat.formatGeneral(ValueFormat.toDecibels(gain)))
            );

            out.println("</table>");

            // One two-column table per section, holding its summary items and then its gain and Q
            // rows.
            for (final FilterStage section : design.sections)
            {
                out.format(
                        // @noformat
                        "<hr>" +
                        "<table align='center'>" +
                            "<tr bgcolor='#EAEAEA'>" +
                                "<th>%s</th>" +
                                "<th>%s</th>" +
                            "</tr>",
                        // @format
                        Messages.text("HtmlName"), Messages.text("HtmlValue")
                );

                // Reset for each section, so every section table starts with a white row.
                parity = 0;
                for (final LabeledValue value : section.getSummaryInfo())
                {
                    out.format(
                            "<tr bgcolor='%s'>" +
                                "<td align='right'><b>%s:</b></td>" +
                                "<td>%s</td>" +
                            "</tr>",
                            (parity != 0 ? "#F0F0F0" : "#FFFFFF"), value.label, value.value
                    );
                    parity ^= 1;
                }

                final double stageGain = section.getGain();
                out.format(
                        "<tr bgcolor='%s'>" +
                            "<td align='right'><b>%s:</b></td>" +
                            "<td>%s</td>" +
                        "</tr>",
                        (parity != 0 ? "#F0F0F0" : "#FFFFFF"), Messages.text("HtmlGain"),
                        Messages.format("FltGainParam2", ValueFormat.formatGeneral(stageGain), ValueFormat.formatGeneral(ValueFormat.toDecibels(stageGain)))
                );
                // Toggled after the gain row so the Q row gets the opposite colour.
                parity ^= 1;

                out.format(
                        "<tr bgcolor='%s'>" +
                            "<td align='right'><b>%s:</b></td>" +
                            "<td>%s</td>" +
                        "</tr>",
                        (parity != 0 ? "#F0F0F0" : "#FFFFFF"), Messages.text("HtmlQ"), ValueFormat.formatGeneral(section.getQ())
                );

                out.println("</table>");
            }

            out.format("<hr><h3>%s</h3><hr>", Messages.text("HtmlSch"));

            // Draws the schematics in a second pass over the sections, after all the summary
            // tables, so all images sit together under one heading.
            for (final FilterStage section : design.sections)
            {
                out.format("<h4>%s: %s</h4>", Messages.text("HtmlCascade"), Integer.toString(section.stage));
                // Writes a PNG file for this section and its img tag into the page at this point.
                writeStageImage(report, out, section);
            }

            out.format("<hr><h3>%s</h3>", Messages.text("HtmlBOM"));
            // States which E-series the standard values are rounded to, one series per part type.
            out.format(
                    // @noformat
                    "<p>" +
                    "%s: <b>%s</b><br>" + 
                    "%s: <b>%s</b><br>" + 
                    "%s: <b>%s</b>" + 
                    "</p>",
                    // @format
                    Messages.text("HtmlRes"), ESeries.seriesLabels[resistorSeries],
                    Messages.text("HtmlCap"), ESeries.seriesLabels[capacitorSeries],
                    Messages.text("HtmlInd"), ESeries.seriesLabels[inductorSeries]
            );

            // Each series is built once here and reused for every section below.
            final double[] capacitors = ESeries.buildSeries(capacitorSeries);
            final double[] resistors = ESeries.buildSeries(resistorSeries);
            final double[] inductors = ESeries.buildSeries(inductorSeries);

            for (final FilterStage section : design.sections)
            {
                // Each parts table has four columns: name, then the parameter's sensitivity, its
                // value, and its value rounded to the nearest series entry.
                out.format(
                        // @noformat
                        "<hr>" +
                        "<h4>%s: %s</h4>" +
                        "<table align='center'>" +
                            "<tr bgcolor='#EAEAEA'>" +
                                "<th>%s</th>" +
                                "<th>%s</th>" +
                                "<th>%s</th>" +
                                "<th>%s</th>" +
                            "</tr>",
                        // @format
                        Messages.text("HtmlCascade"), Integer.toString(section.stage), 
                        Messages.text("HtmlElmName"), 
                        Messages.text("HtmlElmUsed"),
                        Messages.text("HtmlElmVal"),
                        Messages.text("HtmlElmStandard")
                );

                parity = 0;
                for (final Component2 parameter : section.getParameters())
                {
                    // The colour is chosen and parity flipped before the switch. A parameter whose
                    // kind matches no case writes no row but still flips parity, so the next row
                    // takes the colour the skipped row would have had.
                    final String color = (parity != 0 ? "#F0F0F0" : "#FFFFFF");
                    parity ^= 1;

                    switch (parameter.kind)
                    {
                    // capacitor
                    case 1:
                        out.format(
                                "<tr bgcolor='%s'>" +
                                    "<td><b>%s</b></td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                "</tr>",
                                color, parameter.name,
                                ValueFormat.formatCapacitance(parameter.sensitivity),
                                ValueFormat.formatCapacitance(parameter.value),
                                ValueFormat.formatCapacitance(ESeries.roundNearest(parameter.value, capacitors))
                        );
                        break;

                    // inductor
                    case 3:
                        out.format(
                                "<tr bgcolor='%s'>" +
                                    "<td><b>%s</b></td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                "</tr>",
                                color, parameter.name,
                                ValueFormat.formatInductance(parameter.sensitivity),
                                ValueFormat.formatInductance(parameter.value),
                                ValueFormat.formatInductance(ESeries.roundNearest(parameter.value, inductors))

                        );
                        break;

                    // frequencies
                    case 4:
                    // Frequencies have no standard series, so the rounded-value cell is left
                    // empty.
                    case 5:
                        out.format(
                                "<tr bgcolor='%s'>" +
                                    "<td><b>%s</b></td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                "</tr>",
                                color, parameter.name,
                                ValueFormat.formatFrequency(parameter.sensitivity),
                                ValueFormat.formatFrequency(parameter.value),
                                ""
                        );
                        break;

                    // resistor
                    case 2:
                        out.format(
                                "<tr bgcolor='%s'>" +
                                    "<td><b>%s</b></td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                    "<td>%s</td>" +
                                "</tr>",
                                color, parameter.name,
                                ValueFormat.formatResistance(parameter.sensitivity),
                                ValueFormat.formatResistance(parameter.value),
                                ValueFormat.formatResistance(ESeries.roundNearest(parameter.value, resistors))

                        );
                        break;
                    }
                }

                out.println("</table>");
            }

            // Closes the outer cell, row and table opened in the page header.
            out.print("</td></tr></table><hr></body></html>");
            // PrintStream does not throw on write errors. checkError flushes and reports whether
            // any write failed, and a failure here becomes an IOException whose message is the
            // report path.
            if (out.checkError())
            {
                throw new IOException(report.toString());
            }
        }
        catch (final Exception e)
        {
            // Every exception is rethrown as an IOException that carries only the original
            // message, whether it came from a write, a missing series index or the check above.
            throw new IOException(e.getMessage());
        }
        finally
        {
            if (out != null)
            {
                // Closing flushes any remaining output and releases the file, whether or not an
                // exception was thrown.
                out.close();
            }
        }
    }

    /**
     * Single-stage version of writeHtmlReport: the heading shows the stage topology, there are no
     * gain or Q rows, and its one schematic comes before a parts table with three columns. That
     * table leaves out the raw value and shows only the sensitivity and the standard-series value.
     */
    static void writeCascadeReport(final File report, final FilterStage stage, final int capacitorSeries, final int resistorSeries, final int inductorSeries) throws IOException
    {
        PrintStream out = null;

        try
        {
            out = new PrintStream(report, "UTF-8");
            out.format(
                    // @noformat
                    "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" " +
                    "\"http://www.w3.org/TR/html4/loose.dtd\">" +
                    
                    "<html>" +
                    "<head>" +
                        "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>" +
                        "<meta name='title' content='%s'>" +
                        "<meta name='description' content='%s'>" +
                        "<title>%s</title>" +
                    "</head>" +
                    
                    "<body>" +
                    "<hr>" +
                    "<table border='0' style='margin: 0 auto;'>" +
                        "<tr>" +
                            "<td align='center'>",
                    // @format, @noformat
                    Messages.text("AppName"), Messages.text("AppName"), Messages.text("AppName")
            );

            // The heading uses the stage's topology, where the full report uses the design's
            // filter type.
            out.format("<h3>%s: %s</h3>", Messages.text("HtmlFilter"), stage.topology.toString());
            out.format(
                    // @noformat
                    "<hr>" +
                    "<table align='center'>" +
                        "<tr bgcolor='#EAEAEA'>" +
                            "<th>%s</th>" +
                            "<th>%s</th>" +
                        "</tr>",
                    // @format
                    Messages.text("HtmlName"), Messages.text("HtmlValue")
            );

            // Same white/grey alternation as the full report, starting with white.
            int parity = 0;
            for (final LabeledValue value : stage.getInfoItems())
            {
                out.format(
                        "<tr bgcolor='%s'>" +
                            "<td align='right'><b>%s:</b></td>" +
                            "<td>%s</td>" +
                        "</tr>",
                        (parity != 0 ? "#F0F0F0" : "#FFFFFF"), value.label, value.value
                );
                parity ^= 1;
            }

            out.println("</table>");
            out.format("<hr><h3>%s</h3><hr>", Messages.text("HtmlSch"));
            // The PNG file is named after this report and the stage's number.
            writeStageImage(report, out, stage);

            out.format("<hr><h3>%s</h3>", Messages.text("HtmlBOM"));
            out.format(
                    // @noformat
                    "<p>" +
                    "%s: <b>%s</b><br>" + 
                    "%s: <b>%s</b><br>" + 
                    "%s: <b>%s</b>" + 
                    "</p>",
                    // @format
                    Messages.text("HtmlRes"), ESeries.seriesLabels[resistorSeries],
                    Messages.text("HtmlCap"), ESeries.seriesLabels[capacitorSeries],
                    Messages.text("HtmlInd"), ESeries.seriesLabels[inductorSeries]
            );

            // Each series is built once for the single parts table below.
            final double[] capacitors = ESeries.buildSeries(capacitorSeries);
            final double[] resistors = ESeries.buildSeries(resistorSeries);
            final double[] inductors = ESeries.buildSeries(inductorSeries);

            // Three columns here: name, sensitivity and standard value.
            out.format(
                    // @noformat
                    "<hr>" +
                    "<table align='center'>" +
                        "<tr bgcolor='#EAEAEA'>" +
                            "<th>%s</th>" +
                            "<th>%s</th>" +
                            "<th>%s</th>" +
                        "</tr>",
                    // @format
                    Messages.text("HtmlElmName"), 
                    Messages.text("HtmlElmUsed"),
                    Messages.text("HtmlElmStandard")
            );

            parity = 0;
            // Parity is flipped before the switch, so a parameter of an unmatched kind writes no
            // row but still shifts the colour of the rows after it.
            for (final Component2 parameter : stage.getParameters())
            {
                final String color = (parity != 0 ? "#F0F0F0" : "#FFFFFF");
                parity ^= 1;

                switch (parameter.kind)
                {
                // capacitor
                case 1:
                    // Unlike the full report, this row leaves out the raw value and shows only the
                    // rounded series value.
                    out.format(
                            "<tr bgcolor='%s'>" +
                                "<td><b>%s</b></td>" +
                                "<td>%s</td>" +
                                "<td>%s</td>" +
                            "</tr>",
                            color, parameter.name,
                            ValueFormat.formatCapacitance(parameter.sensitivity),
                            ValueFormat.formatCapacitance(ESeries.roundNearest(parameter.value, capacitors))
                    );
                    break;

                // inductor
                case 3:
                    out.format(
                            "<tr bgcolor='%s'>" +
                                "<td><b>%s</b></td>" +
                                "<td>%s</td>" +
                                "<td>%s</td>" +
                            "</tr>",
                            color, parameter.name,
                            ValueFormat.formatInductance(parameter.sensitivity),
                            ValueFormat.formatInductance(ESeries.roundNearest(parameter.value, inductors))

                    );
                    break;

                // frequencies
                case 4:
                // Frequency parameters get an empty standard-value cell because no series applies
                // to them.
                case 5:
                    out.format(
                            "<tr bgcolor='%s'>" +
                                "<td><b>%s</b></td>" +
                                "<td>%s</td>" +
                                "<td>%s</td>" +
                            "</tr>",
                            color, parameter.name,
                            ValueFormat.formatFrequency(parameter.sensitivity),
                            ""
                    );
                    break;

                // resistor
                case 2:
                    out.format(
                            "<tr bgcolor='%s'>" +
                                "<td><b>%s</b></td>" +
                                "<td>%s</td>" +
                                "<td>%s</td>" +
                            "</tr>",
                            color, parameter.name,
                            ValueFormat.formatResistance(parameter.sensitivity),
                            ValueFormat.formatResistance(ESeries.roundNearest(parameter.value, resistors))

                    );
                    break;
                }
            }

            out.println("</table>");
            // Closes the outer cell, row and table opened in the header.
            out.print("</td></tr></table><hr></body></html>");
            // A failed write shows up only through checkError, and is turned into an IOException
            // naming the report file.
            if (out.checkError())
            {
                throw new IOException(report.toString());
            }
        }
        catch (final Exception e)
        {
            // Every exception is wrapped the same way as in writeHtmlReport, keeping only its
            // message.
            throw new IOException(e.getMessage());
        }
        finally
        {
            if (out != null)
            {
                // Closing here runs on success and on failure, once the stream has been opened.
                out.close();
            }
        }
    }
}
