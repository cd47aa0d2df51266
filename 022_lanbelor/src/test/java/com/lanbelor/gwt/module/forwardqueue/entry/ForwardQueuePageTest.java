/*
 * Inserts two forward rows under a random group prefix, serves the web app, and drives the
 * compiled forward queue page and the health portal's forward queue modules in a headless browser
 * by evaluating JavaScript in the page. Setup skips the class through assumeTrue when no compiled
 * page is found; teardown deletes the inserted rows and closes the config. Most checks wait with
 * await on an expression that yields an empty string until the wanted state is on the page, since
 * the page loads and renders asynchronously.
 */
package com.lanbelor.gwt.module.forwardqueue.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.gwt.HeadlessChromium;
import com.lanbelor.healthportal.HealthPortalTestPages;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.creator.DtoCreatorFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GWT-compiled forward queue page (profile gwt) in headless Chromium, served by the web app with its web.xml: the
 * overview of the forward queue plug-in's queue (102, its FQDatasource the ./setup-db database) grouped by forward
 * group, then by order status, and filtered to one group; the same screens as the health portal hosts them.
 */
class ForwardQueuePageTest {

	/**
	 * A random eight-character suffix keeps these groups apart from any other rows in the queue,
	 * so the text checks find only this class's forwards.
	 */
	private static final String GROUP = "fqpage-" + UUID.randomUUID().toString().substring(0, 8);

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static final List<ForwardDto> queued = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// Looks in target for exactly one directory holding forwardqueue/forwardqueue.nocache.js;
		// listFiles returns null when target does not exist.
		File[] compiled = new File("target").listFiles(f -> new File(f, "forwardqueue/forwardqueue.nocache.js").isFile());
		// Without a compiled page the class is skipped, not failed; cfg then stays null, which
		// stop() checks.
		assumeTrue(compiled != null && compiled.length == 1, "the forward queue page is not GWT-compiled (profile gwt)");
		cfg = new EhrBaseTestCfg();
		app = cfg.webApp();
		DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			// the forward in error is no longer active (a retry activates it again)
			for (String[] entry : new String[][] { { "-xds", "ERROR", "3", "0" }, { "-pix", "WAITING", "0", "1" } }) {
				// Each row is group suffix, order status, retry count, active flag: -xds is ERROR
				// with retry 3 and inactive, -pix is WAITING with retry 0 and active.
				ForwardDto forward = new ForwardDto();
				forward.setForwardGroup(GROUP + entry[0]);
				forward.setActive(Integer.parseInt(entry[3]));
				forward.setOrderStatus(entry[1]);
				forward.setRetry(Integer.parseInt(entry[2]));
				forward.setDestination("http://localhost:8096/xds");
				c.insert(forward, new ForwardDtoHandle());
				// Kept so stop() can delete each row by its primary key.
				queued.add(forward);
			}
		} finally {
			// Closed in finally, so a failed insert still releases the connection.
			c.close();
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// cfg is null when start() was skipped or failed early; then nothing was inserted and
		// there is nothing to close.
		if (cfg == null)
			return;
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			// The config is closed in finally, even if a delete throws.
			for (ForwardDto forward : queued)
				c.deleteWithPk(forward, new ForwardDtoHandle());
		} finally {
			c.close();
			cfg.close();
		}
	}

	/** Chooses the entry of the page's list box (the first: group by, the second: filter). */
	private static void choose(HeadlessChromium cdp, int listBox, String value) throws Exception {
		// Setting value alone fires no event, so change is dispatched for the page's handler to
		// react; the trailing empty string gives eval a string result.
		cdp.eval("var s = document.querySelectorAll('select')[" + listBox + "]; s.value = '" + value + "'; s.dispatchEvent(new Event('change')); ''");
	}

	@Test
	void theOverviewGroupsTheQueuedForwardsAndFiltersThem() throws Exception {
		try (HeadlessChromium cdp = new HeadlessChromium()) {
			cdp.call("Page.navigate", "{\"url\":\"" + app.url("/ForwardQueue.html") + "\"}");
			// Waits for the first button to exist, then clicks it to load the queue.
			cdp.await("document.querySelector('button') ? 'ready' : ''", "ready");
			cdp.eval("document.querySelector('button').click(); ''");

			// Waits until the -pix group is shown, then takes the whole body text.
			String overview = cdp.await("document.body.innerText.includes('" + GROUP + "-pix') ? document.body.innerText : ''", null);
			assertTrue(overview.contains("Group: " + GROUP + "-xds") && overview.contains("Group: " + GROUP + "-pix"), overview);

			choose(cdp, 0, "OrderStatus");
			// Grouping by order status refills the second list with statuses; WAITING in it marks
			// the refill as done.
			String byStatus = cdp.await("document.querySelectorAll('select')[1].innerText.includes('WAITING') ? document.querySelectorAll('select')[1].innerText : ''", null);
			assertTrue(byStatus.contains("ERROR") || byStatus.contains("FAILED"), byStatus);

			choose(cdp, 0, "ForwardGroup");
			// Waits for the filter list to hold group names again before -xds is chosen from it.
			cdp.await("document.querySelectorAll('select')[1].innerText.includes('" + GROUP + "-xds') ? 'groups' : ''", "groups");
			choose(cdp, 1, GROUP + "-xds");
			// the page's text without the drop-down lists, which name every group
			String text = "Array.from(document.querySelectorAll('select')).reduce((t, s) => t.replace(s.innerText, ''), document.body.innerText)";
			// The expression yields an empty string while -pix is still in the text, so the wait
			// ends only once the filter has removed it.
			String filtered = cdp.await(text + ".includes('" + GROUP + "-pix') ? '' : " + text, null);
			assertTrue(filtered.contains("Group: " + GROUP + "-xds"), filtered);
			assertFalse(filtered.contains("Group: " + GROUP + "-pix"), filtered);
			// Whatever window.alerts has gathered must be empty.
			assertEquals("", cdp.eval("window.alerts ? window.alerts.join() : ''"));
		}
	}

	/**
	 * The forward queue screens as the health portal hosts them (the page tests' portal, its modules past the licence
	 * check): the overview in the portal's module area, its drop-down lists shown; a group opens its forwards (the
	 * granular list), a forward opens in the detail, where it is retried (active again, order status MANUALLY_RETRIED).
	 */
	@Test
	void inTheHealthPortalAGroupOpensItsForwardsWhichAreRetriedAndShownInDetail() throws Exception {
		String page = HealthPortalTestPages.licensedPage();
		// The portal case is skipped, not failed, when its page is not compiled.
		assumeTrue(page != null, "the page tests' portal is not GWT-compiled (profile gwt)");
		try (HeadlessChromium cdp = HealthPortalTestPages.browser(page, "JaneDoe", "Jane Doe", "Doctor")) {
			HealthPortalTestPages.open(cdp, page);
			HealthPortalTestPages.openModule(cdp, "ModuleForwardQueueOverview");
			cdp.await("Array.from(document.querySelectorAll('main button')).some(b => b.textContent == 'Refresh') ? 'ready' : ''", "ready");
			cdp.eval("Array.from(document.querySelectorAll('main button')).filter(b => b.textContent == 'Refresh')[0].click(); ''");
			String overview = cdp.await("document.querySelector('main').innerText.includes('Group: " + GROUP + "-pix') ? document.querySelector('main').innerText : ''", null);
			assertTrue(overview.contains("Group: " + GROUP + "-xds"), overview);
			// Counts selects in main with a nonzero height, so both the group-by and the filter
			// list must be visible.
			assertEquals("2 shown", cdp.eval("Array.from(document.querySelectorAll('main select')).filter(s => s.offsetHeight > 0).length + ' shown'"));

			// Dispatches mousedown, mouseup and click, each bubbling, on the -xds group element,
			// which must switch to the granular module.
			cdp.eval("var e = document.querySelector('main div[title=\"" + GROUP + "-xds\"]');"
					+ " ['mousedown', 'mouseup', 'click'].forEach(t => e.dispatchEvent(new MouseEvent(t, {bubbles: true, cancelable: true, view: window}))); ''");
			assertEquals("#ModuleForwardQueueGranular", cdp.await("location.hash", "#ModuleForwardQueueGranular"));
			String granular = cdp.await("document.querySelector('main').innerText.includes('" + GROUP + "-xds') ? document.querySelector('main').innerText : ''", null);
			// The granular list shows only the chosen group: ERROR is present, -pix is absent.
			assertTrue(granular.contains("ERROR") && !granular.contains(GROUP + "-pix"), granular);

			cdp.eval("Array.from(document.querySelectorAll('main td')).filter(t => t.textContent == '" + GROUP + "-xds')[0].click(); ''");
			assertEquals("#ModuleForwardQueueDetail", cdp.await("location.hash", "#ModuleForwardQueueDetail"));
			String detail = cdp.await("document.querySelector('main').innerText.includes('http://localhost:8096/xds') ? document.querySelector('main').innerText : ''", null);
			assertTrue(detail.contains(GROUP + "-xds") && detail.contains("ERROR"), cdp.eval("document.body.innerText"));

			// Template for the first visible button with a given label; offsetParent is null for
			// hidden buttons, which are skipped.
			String button = "Array.from(document.querySelectorAll('button')).filter(b => b.offsetParent && b.textContent == '%s')[0]";
			cdp.eval(String.format(button, "Retry") + ".click(); ''");
			// Retry first asks for confirmation, so the Yes button is awaited before it is
			// clicked.
			cdp.await(String.format(button, "Yes") + " ? 'asked' : ''", "asked");
			cdp.eval(String.format(button, "Yes") + ".click(); ''");
			// The retry is done once the order status reads MANUALLY_RETRIED.
			String retried = cdp.await("document.querySelector('main').innerText.includes('MANUALLY_RETRIED') ? document.querySelector('main').innerText : ''", null);
			assertTrue(retried.contains(GROUP + "-xds"), cdp.eval("document.body.innerText"));
			// Whatever window.pageErrors holds must be an empty array.
			assertEquals("[]", cdp.eval("JSON.stringify(window.pageErrors)"));
		}
	}
}
