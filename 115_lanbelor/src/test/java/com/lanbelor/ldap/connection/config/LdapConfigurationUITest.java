/*
 * Drives the Swing LDAP configuration dialog on a real display and checks the properties file it
 * saves; the test is skipped when there is no display. The dialog is built on the event thread and
 * shown with invokeLater. The test thread polls with await, fills fields found by component name,
 * clicks save and answers the confirmation pane with OK. Once the dialog has closed, it reads the
 * saved file from the temporary directory.
 */
package com.lanbelor.ldap.connection.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the dialog on a display (run under Xvfb: xvfb-run -a mvn ... -Dtest=LdapConfigurationUITest),
 * fills it in and saves into the JBoss configuration directory. Skipped without a display.
 */
class LdapConfigurationUITest {

	/**
	 * Used as the server configuration directory, which the dialog saves into.
	 */
	@TempDir
	Path jbossDir;

	@Test
	void savedDialogWritesLdapProperties() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// Set before the dialog is built so that saving targets this directory; it is cleared in
		// finally.
		System.setProperty("jboss.server.config.dir", jbossDir.toString());
		// A one-element array lets the event-thread lambdas assign the dialog, since lambdas can
		// only capture effectively final locals.
		LdapConfigurationUI[] ui = new LdapConfigurationUI[1];
		try {
			SwingUtilities.invokeAndWait(() -> ui[0] = new LdapConfigurationUI(null, null));
			// modal: setVisible blocks the event it runs in, so it goes on the queue
			SwingUtilities.invokeLater(() -> ui[0].setVisible(true));
			await(() -> ui[0].isShowing());

			SwingUtilities.invokeAndWait(() -> {
				assertEquals("localhost", text(ui[0], "textfield_host"));
				((JTextComponent) find(ui[0], "textfield_port")).setText("10389");
				((JTextComponent) find(ui[0], "textfield_root_dn")).setText("cn=admin,o=spirit,c=at");
				((JTextComponent) find(ui[0], "passwordfield_root_pwd")).setText("secret");
			});
			// invokeLater rather than invokeAndWait, because the click opens a modal option pane
			// that blocks the event running it.
			SwingUtilities.invokeLater(() -> ((AbstractButton) find(ui[0], "button_save")).doClick());

			// answer the question whether to store in the JBoss directory with OK
			JOptionPane[] question = new JOptionPane[1];
			// The pane appears only after the click event runs, so the test thread polls for it.
			await(() -> (question[0] = optionPane()) != null);
			// Setting the value on the pane closes its dialog with the OK answer.
			SwingUtilities.invokeAndWait(() -> question[0].setValue(JOptionPane.OK_OPTION));
			await(() -> !ui[0].isShowing());
		} finally {
			System.clearProperty("jboss.server.config.dir");
			if (ui[0] != null) {
				SwingUtilities.invokeAndWait(ui[0]::dispose);
			}
		}

		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(jbossDir.resolve(LdapConfigurationReader.PROPERTIES).toFile())) {
			saved.load(in);
		}
		assertEquals("localhost", saved.getProperty("host"));
		assertEquals("10389", saved.getProperty("port"));
		// base_dn and authentication were never typed, so these values are what the dialog fills
		// in by default.
		assertEquals("o=spirit,c=at", saved.getProperty("base_dn"));
		assertEquals("cn=admin,o=spirit,c=at", saved.getProperty("root_dn"));
		assertEquals("simple", saved.getProperty("authentication"));
		assertTrue(saved.getProperty("root_password").startsWith("{spirit}"));
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a timeout
	 * fails with "timed out".
	 */
	private static void await(Supplier<Boolean> condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.get(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.get(), "timed out");
	}

	/**
	 * Returns the first JOptionPane found in any showing window, or null while none is up yet.
	 */
	private static JOptionPane optionPane() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				Component pane = findType(window, JOptionPane.class);
				if (pane != null) {
					return (JOptionPane) pane;
				}
			}
		}
		return null;
	}

	private static String text(Container root, String name) {
		return ((JTextComponent) find(root, name)).getText();
	}

	/**
	 * Depth-first search by component name; the first match wins and null means none, which
	 * callers cast without checking.
	 */
	private static Component find(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The same depth-first search, matching by class instead of by name.
	 */
	private static Component findType(Container root, Class<?> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				return c;
			}
			if (c instanceof Container) {
				Component found = findType((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
