/*
 * Shows the help tab: a language box above a read-only HTML pane. Picking a language loads that
 * language's help page from the program resources. Links that start with "#" scroll within the
 * page; any other link with a URL opens in the system browser when the desktop supports it.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Help tab showing the HTML help in the selected language
 */
final class HelpPanel extends JComponent implements ActionListener, HyperlinkListener
{

    /**
     * The box shows the entries of languages[1]; the same index into languages[0] gives the
     * language code, so the two rows must stay parallel.
     */
    private final JComboBox languageBox = new JComboBox(Messages.languages[1]);
    private final JEditorPane helpPane = new JEditorPane();

    public HelpPanel()
    {
        setLayout(new BorderLayout());
        helpPane.setEditorKit(new HTMLEditorKit());
        helpPane.setEditable(false);
        JPanel langPanel;
        (langPanel = new JPanel()).add(new JLabel(Messages.getString("Help.LblLang") + ":", SwingConstants.RIGHT));
        langPanel.add(languageBox);
        add(langPanel, BorderLayout.NORTH);
        add(new JScrollPane(helpPane), BorderLayout.CENTER);

        // The listener is attached before the selection below is made, so that selection loads the
        // page.
        languageBox.addActionListener(this);
        helpPane.addHyperlinkListener(this);
        String actualLang = Messages.locale.getLanguage();
        int count = languageBox.getItemCount();
        for (int i = 0; i < count; ++i)
        {
            // The locale's language code is matched against languages[0]; if none matches, the
            // first language is used.
            if (Messages.languages[0][i].equals(actualLang))
            {
                languageBox.setSelectedIndex(i);
                return;
            }
        }
        languageBox.setSelectedIndex(0);
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == languageBox)
        {
            try
            {
                // The code picks the resource: "de" would load "/res/help_de.htm". If loading
                // throws an IOException, the pane keeps its previous page.
                helpPane.setPage(HelpPanel.class.
                        getResource("/res/help_" + Messages.languages[0][languageBox.getSelectedIndex()]
                                + ".htm"));
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Only clicks are handled; entering or leaving a link does nothing.
        if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType())
        {
            String description;
            if ((description = e.getDescription()) == null)
            {
                return;
            }
            else if (description.startsWith("#"))
            {
                // The "#" is stripped, leaving the anchor name that scrollToReference looks up in
                // the current page.
                helpPane.scrollToReference(description.substring(1));
                return;
            }
            URL url;
            if ((url = e.getURL()) == null)
            {
                return;
            }
            // Without desktop support external links are ignored, and a failed browse leaves the
            // help page as it is.
            if (Desktop.isDesktopSupported())
            {
                try
                {
                    Desktop.getDesktop().browse(url.toURI());
                }
                catch (IOException | URISyntaxException ex)
                {
                    return;
                }
            }
        }
    }
}
