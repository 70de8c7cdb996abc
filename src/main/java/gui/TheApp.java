/*
 * Main window and program entry point. main reads the language from config.txt, falling back to
 * the system locale. It reads the first line of a second file as the start-up argument, sets the
 * system look and feel, then hands off to AppLauncher on the event thread, which builds the
 * window. The window holds a MainPanel for that argument and shows StartDialog when the argument
 * is null or empty. showError and decodeBase64 are static helpers.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TheApp extends JFrame implements WindowListener {

	/**
	 * Logs the fault and shows its stack trace. "No" (NO_OPTION) exits with status 1, while "Yes"
	 * or closing the dialog returns to the caller.
	 */
	public static final void showError(Throwable fault) {
		System.err.println(fault.getMessage());
		fault.printStackTrace();
		// The text starts with the fault's toString, followed by one indented line per stack
		// frame.
		JTextArea area = new JTextArea(fault.toString());
		area.append("\n");
		area.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));

		StackTraceElement[] stes = fault.getStackTrace();
		for (StackTraceElement ste : stes) {
			area.append("    ");
			area.append(ste.toString());
			area.append("\n");
		}

		JScrollPane spane = new JScrollPane(area);
		spane.setPreferredSize(new Dimension(640,  320));
		JPanel xpanel = new JPanel(new BorderLayout());
		xpanel.add(new JLabel(Messages.getString("Log.MsgError"), JLabel.CENTER), BorderLayout.PAGE_START);
		xpanel.add(spane, BorderLayout.CENTER);
		// 选择“否”时退出程序
		if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(
				null, xpanel,
				Messages.getString("Log.MsgErrorTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
			System.exit(1);
		}
	}

	/**
	 * Decodes standard-alphabet Base64 with optional '=' padding. Output length is len*3/4 minus
	 * the number of padding characters, so 8 characters ending in one '=' give 6-1=5 bytes.
	 */
	public static final byte[] decodeBase64(String xbase64) {
		final char[] base64Map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
		// Characters outside the alphabet, including '=', look up 0. Characters at 128 or above
		// fall outside this table.
		int[] reverseBase64Map = new int[128];
		for (int irchr = 0; irchr < base64Map.length; ++irchr) {
			reverseBase64Map[base64Map[irchr]] = irchr;
		}
		int n;
		n = xbase64.endsWith("==") ? 2 : (xbase64.endsWith("=") ? 1 : 0);
		byte[] bytes = new byte[(xbase64.length() * 3 / 4) - n];

		int ibt = 0;
		int c1, c2, c3, c4;
		// Each character carries 6 bits. The first byte takes c1 plus the top 2 bits of c2, the
		// second the low 4 bits of c2 plus the top 4 of c3, and the third the low 2 bits of c3
		// plus c4.
		for (int istr = 0; istr < xbase64.length(); istr += 4) {
			c1 = reverseBase64Map[xbase64.charAt(istr)];
			c2 = reverseBase64Map[xbase64.charAt(istr + 1)];
			bytes[ibt++] = (byte) ((c1 << 2) | (c2 >> 4));
			// Stops once the array is full, so padding characters are never read as data. In the
			// 5-byte example, the second group writes two bytes and stops.
			if (ibt >= bytes.length) {
				break;
			}

			c3 = reverseBase64Map[xbase64.charAt(istr + 2)];
			bytes[ibt++] = (byte) (((c2 & 0xf) << 4) | (c3 >> 2));
			if (ibt >= bytes.length) {
				break;
			}
			c4 = reverseBase64Map[xbase64.charAt(istr + 3)];
			bytes[ibt++] = (byte) (((c3 & 3) << 6) | c4);
		}
		return bytes;
	}

    TheApp(String xarg) {
        super();
        setName(Messages.getString("AppName"));
        setTitle(Messages.getString("AppName"));
        setIconImage(GuiUtil.loadImage("ico"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        addWindowListener(this);
        // MainPanel receives the argument as given, even when it is null.
        getContentPane().add(new MainPanel(xarg), BorderLayout.CENTER);
        setPreferredSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(800, 480));
        pack();
        setLocationRelativeTo(null);
        setResizable(true);
        // The main window is already on screen when the modal StartDialog below opens and blocks.
        setVisible(true);
        // 没有启动参数时显示启动对话框
        if ((xarg == null) || xarg.isEmpty()) {
        	new StartDialog();
        }
    }

	@Override
	public final void windowOpened(WindowEvent xevent) {
	}

	@Override
	public final void windowClosing(WindowEvent xevent) {
		setVisible(false);
		dispose();
		// Exits with status 0 as soon as closing begins.
		System.exit(0);
	}

	@Override
	public final void windowClosed(WindowEvent xevent) {
	}

	@Override
	public final void windowIconified(WindowEvent xevent) {
	}

	@Override
	public final void windowDeiconified(WindowEvent xevent) {
	}

	@Override
	public final void windowActivated(WindowEvent xevent) {
	}

	@Override
	public final void windowDeactivated(WindowEvent xevent) {
	}

	public static void main(String[] xargs) {
		// Without a display no window can be made, so nothing runs.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		InputStreamReader reader = null;
		Properties props = new Properties();
		try {
			// Read as UTF-8 from the working directory. A missing or unreadable file leaves props
			// empty, so the defaults below apply.
			reader = new InputStreamReader(new FileInputStream("config.txt"), "UTF-8");
			props.load(reader);
		} catch (IOException e) {
			// 读取失败时使用默认值
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		String language = props.getProperty("Language");
		if (language == null) {
			// Uses the system language code, such as "en", when no Language key is set.
			language = Locale.getDefault().getLanguage();
		}
		Messages.setLanguage(language);
		String appArgument = null;
		BufferedReader xreader = null;
		try {
			// The file name comes from Long.toString in base 36. If the file is missing or empty,
			// appArgument stays null and TheApp shows StartDialog.
			xreader = new BufferedReader(new InputStreamReader(new FileInputStream(Long.toString(46821659630L, 36)), "UTF-8"));
			appArgument = xreader.readLine();
		} catch (IOException e) {
		} finally {
			if (xreader != null) {
				try {
					xreader.close();
				} catch (IOException e) {
				}
			}
		}
		try {
			// On failure the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ignored) {
		}
		// The window is built on the event thread, not on this one.
		SwingUtilities.invokeLater(new AppLauncher(appArgument));
	}

}
