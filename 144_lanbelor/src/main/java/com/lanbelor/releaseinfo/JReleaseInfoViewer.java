/*
 * Creates one ReleaseInfo through the given class's no-argument constructor and turns its values
 * into an ordered label-to-value map. getText formats that map as aligned console lines. showInfo
 * lays the same map out in a two-column Swing window, or prints the text where there is no
 * display. Both build the map anew on each call.
 */
package com.lanbelor.releaseinfo;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows the release info of a {@link ReleaseInfo} class, as text on the console ({@link #showText()}) or in a window
 * ({@link #showInfo()}).
 */
public class JReleaseInfoViewer {

	private final ReleaseInfo info;

	public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
		// Reflection failures, such as a class without a no-argument constructor, pass to the
		// caller.
		info = releaseInfoClass.getDeclaredConstructor().newInstance();
	}

	/**
	 * The release info's properties in display order.
	 */
	public Map<String, String> getProperties() {
		// LinkedHashMap keeps insertion order, which is the row order in both the text and the
		// window.
		Map<String, String> props = new LinkedHashMap<>();
		props.put("Project", info.getProject());
		props.put("Version", info.getVersion());
		props.put("Build number", info.getBuildNumber());
		// Only the build revision row is left out when null. Other null values keep their row and
		// show as empty.
		if (info.getBuildRevision() != null) {
			props.put("Build revision", info.getBuildRevision());
		}
		Date buildDate = info.getBuildDate();
		// A null date stays null instead of failing in toString.
		props.put("Build date", buildDate == null ? null : buildDate.toString());
		props.put("Build time stamp", info.getBuildTimeStamp());
		props.put("Build host", info.getBuildHost());
		props.put("Company", info.getCompany());
		props.put("Copyright", info.getCopyright());
		props.put("Mail", info.getMail());
		props.put("Home", info.getHome());
		return props;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : getProperties().entrySet()) {
			// %-17s pads each label to 17 characters, one more than "Build time stamp", so the
			// colons line up. For example, "Version" gets ten spaces before ": ". %n is the
			// platform line separator.
			sb.append(String.format("%-17s: %s%n", e.getKey(), e.getValue() == null ? "" : e.getValue()));
		}
		return sb.toString();
	}

	public void showText() {
		System.out.print(getText());
	}

	/**
	 * Opens a window with the release info; without a display the text is printed instead.
	 */
	public void showInfo() throws Exception {
		// Without a display, creating a JFrame would throw HeadlessException.
		if (GraphicsEnvironment.isHeadless()) {
			showText();
			return;
		}
		// Builds the window on the event dispatch thread and waits for it. Must not be called from
		// that thread, where invokeAndWait throws an Error.
		SwingUtilities.invokeAndWait(() -> {
			// Zero rows lets the layout add rows as needed. Two columns put each label beside its
			// value, with 12 px horizontal and 4 px vertical gaps.
			JPanel grid = new JPanel(new GridLayout(0, 2, 12, 4));
			grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			for (Map.Entry<String, String> e : getProperties().entrySet()) {
				grid.add(new JLabel(e.getKey() + ":"));
				grid.add(new JLabel(e.getValue() == null ? "" : e.getValue()));
			}
			JFrame frame = new JFrame("Release info - " + info.getProject());
			// Closing the window disposes only this frame and does not end the JVM.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(grid, BorderLayout.CENTER);
			frame.pack();
			// A null reference component centers the window on the screen.
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
