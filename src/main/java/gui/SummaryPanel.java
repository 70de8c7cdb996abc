package gui;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import filter.LabeledValue;

/**
 * Grid of bordered label/value pairs, three per row.
 */
final class SummaryPanel extends JComponent
{
    SummaryPanel()
    {
	setLayout(new GridLayout(0, 3));
    }

    final void showItems(ArrayList items)
    {
	// Old items are removed first, so a null list leaves the panel empty. The layout and repaint
	// that follow run after this call, so they also show the items added below.
	this.removeAll();
	this.revalidate();
	this.repaint();
	if (items == null)
        {
            return;
        }
	String name;
        String value;
        for (LabeledValue val : (ArrayList<LabeledValue>)items)
        {
	    name = val.label;
	    value = val.value;
	    JPanel pan = new JPanel();
	    pan.setBorder(BorderFactory.createTitledBorder(""));
	    pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));
	    JLabel lab;
	    (lab = new JLabel(name + ":", JLabel.RIGHT))
                    .setFont(getFont().deriveFont(Font.BOLD));
	    pan.add(lab);
	    pan.add(Box.createHorizontalStrut(5));
	    pan.add(new JLabel(value, JLabel.LEFT));
	    add(pan);
	}
    }
}
