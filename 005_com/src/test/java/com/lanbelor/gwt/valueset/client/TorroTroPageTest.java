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
 * the value-set combos and pick a code.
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

	private static final String INPUTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_ButtonCfg\"]')";
	private static final String LISTS = "document.querySelectorAll('[id=\"XdsCodes.ClassCodes_ListBox\"]')";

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
		pick(cdp, 1, "lab");
		assertTrue(REQUESTS.contains("codeSet XdsCodes/ClassCodes/lab"), REQUESTS.toString());
		assertEquals("Laboratory report", cdp.await(INPUTS + "[1].value", "Laboratory report"));

		// the client filtered combo: the whole scheme set is loaded once and filtered in the page
		pick(cdp, 0, "imag");
		assertEquals("Diagnostic imaging study", cdp.await(INPUTS + "[0].value", "Diagnostic imaging study"));
		assertEquals(1, REQUESTS.stream().filter(r -> r.equals("schemeSet XdsCodes/ClassCodes")).count(), REQUESTS.toString());
		assertTrue(REQUESTS.stream().noneMatch(r -> r.endsWith("/imag")), REQUESTS.toString());
	}

	/**
	 * Types text into combo i, presses ENTER (search, then the list gets the focus), and ENTER again
	 * to pick the one code found.
	 */
	private void pick(HeadlessChromium cdp, int i, String text) throws Exception {
		cdp.eval(INPUTS + "[" + i + "].focus(); ''");
		// the first focus lists all four class codes
		assertEquals("6", cdp.await(LISTS + "[" + i + "].querySelectorAll('tbody tr').length + ''", "6"));
		Thread.sleep(300);
		cdp.call("Input.insertText", "{\"text\":\"" + text + "\"}");
		cdp.key(13, "Enter");
		// the clear entry and the one code found (and the table's empty row)
		assertEquals("3", cdp.await(LISTS + "[" + i + "].querySelectorAll('tbody tr').length + ''", "3"));
		Thread.sleep(300);
		Thread.sleep(300);
		cdp.key(13, "Enter");
	}
}
