package gui;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

final class GuiUtil
{
    // Returns the image contained in image file
    static final BufferedImage loadImage(String filename)
    {
        try
        {
            // A missing resource gives a null URL, which ImageIO.read rejects with
            // IllegalArgumentException. That case and read errors both return null.
            return ImageIO.read(GuiUtil.class.getResource("/img/" + filename + ".png"));
        }
        catch (IllegalArgumentException | IOException iae)
        {
            return null;
        }
    }

    /**
     * Loads an icon from the program resources
     *
     * @param name Base filename for the icon file, without the ".png" extension
     * @return Null if icon was not found
     */
    static final Icon loadIcon(String name)
    {
        URL url;
        return (url = GuiUtil.class.getResource("/img/" + name + ".png")) != null ? new ImageIcon(url) : null;
    }

    /**
     * Falls back to the English variant, then to null.
     */
    final static Icon loadLocalizedIcon(String baseName, String locale)
    {
        URL url;
        if ((url = GuiUtil.class.getResource("/img/" + baseName + "_" + locale + ".png")) != null) {
            return new ImageIcon(url);
        } else if ((url = GuiUtil.class.getResource("/img/" + baseName + "_en.png")) != null) {
            return new ImageIcon(url);
        }
        return null;
    }

    /**
     * Creates a panel with the selected title
     *
     * @param title New object's title
     * @param bold Display the title in bold
     * @return Panel with the selected title, centered
     */
    final static JPanel createTitledPanel(String title, boolean bold)
    {
        JPanel panel = new JPanel();
        TitledBorder border;
        (border = BorderFactory.createTitledBorder(title)).setTitleJustification(TitledBorder.CENTER);
        panel.setBorder(border);
        if (bold)
        {
            border.setTitleFont(panel.getFont().deriveFont(Font.BOLD));
        }
        return panel;
    }

    final static void setNumericFilter(JTextField field, String regex)
    {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new RegexDocumentFilter(regex));
    }

    /**
     * Calculates a nice interval step for a double-valued range
     *
     * @param mult raw step value
     */
    final static double niceStep(double mult)
    {
        // Rounds up to 2, 5 or 10 times a power of ten, e.g. 0.37 gives 0.5, 0.12 gives 0.2 and
        // 7.3 gives 10. mult must be positive and finite, or a loop never ends.
        double factor = 1d;

        while (mult >= 10d)
        {
            factor /= 10d;
            mult /= 10d;
        }
        while (mult < 1d)
        {
            factor *= 10d;
            mult *= 10d;
        }
        if (mult <= 5d)
        {
            // Here mult is in [1, 5], so result is 2 to 6. A 2 is kept; 3 and above become 5.
            int result = (int) (mult + 1.d);
            return (result >= 3) ? (5d / factor) : result / factor;
        }
        else
        {
            // Here mult is in (5, 10), so result is 10 to 14 and the integer division gives 10.
            int result = (int) (mult + 5d);
            return (result / 10) * 10 / factor;
        }
    }
}
