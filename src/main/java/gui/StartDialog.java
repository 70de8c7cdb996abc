package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class StartDialog extends JDialog implements ActionListener {
    private final JButton[] buttons = new JButton[3];
    /**
     * Index 0..2, time-seeded. It is shown to the user as correctIndex+1, so index 1 means the
     * button labelled "2".
     */
    private final int correctIndex = new Random(System.currentTimeMillis()).nextInt(3);

    StartDialog() {
        super();
        for (int ibutton = 0; ibutton < 3; ++ibutton) {
            // Labels are index+1, matching the number named in the prompt.
            JButton button = new JButton(Integer.toString(ibutton + 1));
            button.addActionListener(this);
            buttons[ibutton] = button;
        }
        JPanel pane = new JPanel(new BorderLayout());
        JLabel label = new JLabel(Messages.getString("AppName"), JLabel.CENTER);
        // Left shift doubles the size, so 12 becomes 24.
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize() << 1));
        pane.add(label, BorderLayout.CENTER);
        label = new JLabel(Messages.getString("AppCopyright"), JLabel.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        pane.add(label, BorderLayout.SOUTH);
        getContentPane().add(pane, BorderLayout.NORTH);
        JPanel infoPane = new JPanel();
        infoPane.setLayout(new BoxLayout(infoPane, BoxLayout.Y_AXIS));
        label = new JLabel(Messages.getString("LblStartInfo1"), JLabel.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        infoPane.add(label);
        label = new JLabel(Messages.getString("LblStartInfo2"), JLabel.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        infoPane.add(label);
        getContentPane().add(infoPane, BorderLayout.CENTER);

        getContentPane().add(createChoicePanel(), BorderLayout.SOUTH);
        setTitle(Messages.getString("AppName"));
        // Closing the window disposes the dialog without exiting, so the program continues.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        pack();
        setLocationRelativeTo(null);
        setResizable(false);
        setVisible(true);
    }

    private final JPanel createChoicePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Passes the 1-based number of the correct button along with the message key.
        JLabel label = new JLabel(Messages.a("LblStartChooseBtn1", Integer.toString(correctIndex + 1)), JLabel.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        panel.add(label, BorderLayout.NORTH);
        // A no-argument GridLayout puts all three buttons in one row of equal cells.
        JPanel pane = new JPanel(new GridLayout());
        for (int ibutton = 0; ibutton < 3; ++ibutton) {
            pane.add(buttons[ibutton]);
        }
        panel.add(pane, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public final void actionPerformed(ActionEvent xevent) {
        Object src = xevent.getSource();
        for (int ibutton = 0; ibutton < 3; ++ibutton) {
            // Matches the event source by identity against the three buttons.
            if (src == buttons[ibutton]) {
                // 选错按钮时退出程序
                if (correctIndex == ibutton) {
                    setVisible(false);
                    dispose();
                }
                else {
                    // Ends the whole program with status 0, not just the dialog.
                    System.exit(0);
                }
                return;
            }
        }
    }
}
