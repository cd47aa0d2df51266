package com.lanbelor.gwt.valueset.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.server.EhrRS_ValueSetMockImpl;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.HeadlessChromium;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.ee10.servlet.DefaultServlet;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled TorroTro page (profile gwt) in headless Chromium, on the code service: type into
 * the value-set combos and pick a code; a chained combo lists the codes of the one picked above it.
 */
class TorroTroPageTest {

	/** the requests the code service received: "codeSet XdsCodes/ClassCodes/lab", "schemeSet XdsCodes/ClassCodes" */
	static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

	public static class RecordingValueSetService extends EhrRS_ValueSetMockImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public CodeSetRsp getCodeSet(CodeSetRq rq) throws EhrException {
			REQUESTS.add("codeSet " + rq.getCSDefinition() + "/" + rq.getSchemeSet()[0] + "/" + rq.getRegex());
			return super.getCodeSet(rq);
		}

		@Override
		public SchemeSetRsp getSchemeSet(SchemeSetRq rq) {
			REQUESTS.add("schemeSet " + rq.getCSDefinition() + "/" + rq.getSchemeSet()[0]);
			return super.getSchemeSet(rq);
		}
	}

	private static final String INPUTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_TextBox\"]')";
	private static final String LISTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_ListBox\"]')";

	private static String geo(String schemeSet, String part) {
		return "document.querySelector('[id=\"GeoAdminUnits." + schemeSet + "_" + part + "\"]')";
	}

	private Server server;
	private HeadlessChromium chromium;

	@AfterEach
	void stop() throws Exception {
		if (chromium != null) chromium.close();
		if (server != null) server.stop();
	}

	@Test
	void typeIntoValueSetCombosAndPickACode() throws Exception {
		File classes = new File(TorroTro.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File[] apps = classes.getParentFile().listFiles(f -> new File(f, "torrotro/torrotro.nocache.js").isFile());
		assumeTrue(apps != null && apps.length == 1, "TorroTro is not GWT-compiled (profile gwt)");

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler("/");
		ResourceFactory rf = ResourceFactory.of(context);
		context.setBaseResource(ResourceFactory.combine(rf.newResource(Path.of("src/main/webapp")), rf.newResource(apps[0].toPath())));
		context.addServlet(new ServletHolder(RecordingValueSetService.class), "/torrotro/EhrRS_ValueSet");
		context.addServlet(new ServletHolder(DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();

		HeadlessChromium cdp = chromium = new HeadlessChromium();
		// focus and blur events as in a window that has the focus
		cdp.call("Emulation.setFocusEmulationEnabled", "{\"enabled\":true}");
		cdp.call("Page.navigate", "{\"url\":\"http://localhost:" + connector.getLocalPort() + "/TorroTro.html\"}");
		assertEquals("2", cdp.await(INPUTS + ".length + ''", "2"));
		Thread.sleep(2000); // the page's own first loads

		// the server filtered combo: the code service filters by the typed text
		pick(cdp, INPUTS + "[1]", LISTS + "[1]", "lab", 9);
		assertTrue(REQUESTS.contains("codeSet XdsCodes/ClassCodes/lab"), REQUESTS.toString());
		assertEquals("Laboratory report", cdp.await(INPUTS + "[1].value", "Laboratory report"));

		// the client filtered combo: the whole scheme set is loaded once and filtered in the page
		pick(cdp, INPUTS + "[0]", LISTS + "[0]", "imag", 9);
		assertEquals("Diagnostic imaging study", cdp.await(INPUTS + "[0].value", "Diagnostic imaging study"));
		assertEquals(1, REQUESTS.stream().filter(r -> r.equals("schemeSet XdsCodes/ClassCodes")).count(), REQUESTS.toString());
		assertTrue(REQUESTS.stream().noneMatch(r -> r.endsWith("/imag")), REQUESTS.toString());

		// the chained combos: the municipality combo lists the municipalities of the region picked (GeoAdminUnits)
		pick(cdp, geo("Regions", "TextBox"), geo("Regions", "ListBox"), "Sty", 4);
		assertEquals("Styria", cdp.await(geo("Regions", "TextBox") + ".value", "Styria"));
		cdp.eval(geo("Municipality", "TextBox") + ".focus(); ''");
		assertEquals("4", cdp.await(geo("Municipality", "ListBox") + ".querySelectorAll('tbody tr').length + ''", "4"));
		String municipalities = cdp.eval(geo("Municipality", "ListBox") + ".innerText");
		assertTrue(municipalities.contains("Graz-Umgebung") && !municipalities.contains("Wien"), municipalities);

		// a key typed while the list has the focus searches in the list: a number-pad digit is that digit
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"Graz-U\"}");
		cdp.key(13, "Enter");
		assertEquals("3", cdp.await(geo("Municipality", "ListBox") + ".querySelectorAll('tbody tr').length + ''", "3"));
		Thread.sleep(300);
		cdp.key(98, "2");
		assertEquals("2", cdp.await(geo("Municipality", "TextBox") + ".value", "2"));
	}

	/**
	 * Types text into a combo (its text box and list), presses ENTER (search, then the list gets the focus), and
	 * ENTER again to pick the one code found; the first focus lists all its codes (with the clear entry and the
	 * table's empty row: listed rows).
	 */
	private void pick(HeadlessChromium cdp, String input, String list, String text, int listed) throws Exception {
		cdp.eval(input + ".focus(); ''");
		assertEquals(listed + "", cdp.await(list + ".querySelectorAll('tbody tr').length + ''", listed + ""));
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"" + text + "\"}");
		cdp.key(13, "Enter");
		// the clear entry and the one code found (and the table's empty row)
		assertEquals("3", cdp.await(list + ".querySelectorAll('tbody tr').length + ''", "3"));
		Thread.sleep(300);
		Thread.sleep(300);
		cdp.key(13, "Enter");
	}
}
