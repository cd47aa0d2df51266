/*
 * Exercises the data store plugin through sessions of the test EHR application. Each test
 * registers a session under its own id, gets that session's plugin access and sends store, read,
 * list and remove requests for an area. The same access object is cast to its management, web
 * service and cluster interfaces, so one instance must implement all of them. Clean passes are
 * started directly with a chosen check time, so expiry is tested by passing a time beyond a timer
 * instead of waiting. The last test logs a user into the web app, stores loadable objects in that
 * user's session and fetches them through the loader servlet, using the key the servlet executer
 * builds.
 */
package com.lanbelor.ehr.base.plugin.dataStore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSCheckRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListItem;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSListRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSArea;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSTimerClean;
import com.lanbelor.ehr.base.plugin.dataStore.handler.cluster.SDSClusterEntry;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The data store plugin (SDS) through the ehr base: found by its PluginCfg.xml, configured by the DataStoreEBP
 * element of cs/EhrBase.xml (storeDir target/SpiritDataStore), created per session; its files loaded by a user of the web
 * app's log-in through the loader servlet.
 */
class DataStoreEBPTest {

	/**
	 * Adds a new plain session under the given id to the application that EhrBaseTestApp.start
	 * answers; each test passes a different id, so no two tests share a session.
	 */
	private static EhrSessionBase session(String id) throws Exception {
		EhrApplication app = EhrBaseTestApp.start();
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return session;
	}

	/**
	 * Answers the plugin access for the session; the tests below cast it to its other access
	 * interfaces.
	 */
	private static DataStoreEBPAccess sds(EhrSessionBase session) throws Exception {
		return DataStoreEBPCreator.getSDSPluginAccess(session);
	}

	@Test
	void storeReadListAndRemoveSessionData() throws Exception {
		DataStoreEBPAccess sds = sds(session("sds-s1"));
		// The session area is where all the session-bound requests of this test go.
		SDSArea area = sds.getSessionArea();

		sds.storeData(new SDSStoreRq(area, "in memory", new SDSMemBehavior(), "m1"));
		// Map.of answers an immutable map; copying it into a HashMap gives the file entry a value
		// of a known class, which the cast on read relies on.
		sds.storeData(new SDSStoreRq(area, new HashMap<String, String>(java.util.Map.of("k", "v")), new SDSFsBehavior(), "f1"));

		assertEquals("in memory", sds.readData(new SDSReadRq(area, "m1")).getStoreObj());
		assertEquals("v", ((HashMap<?, ?>) sds.readData(new SDSReadRq(area, "f1")).getStoreObj()).get("k"));
		// The pattern "f.*" matches f1 but not m1, so exactly one item is listed, and it is the
		// file entry; the second argument is passed as null.
		List<SDSListItem> items = sds.listArea(new SDSListRq(area, "f.*"), null).getItmes();
		assertEquals(1, items.size());
		assertTrue(items.get(0).isFsObj());
		// Storing under an id the area already holds is refused with an exception, not
		// overwritten.
		assertThrows(EhrException.class, () -> sds.storeData(new SDSStoreRq(area, "again", new SDSMemBehavior(), "m1")));

		assertTrue(sds.removeData(new SDSRemoveRq(area, "f1")).isRemoved());
		// Once the entry is removed, a read answers a response with a null object rather than
		// throwing.
		assertNull(sds.readData(new SDSReadRq(area, "f1")).getStoreObj());
	}

	@Test
	void dataStoredWhileACleanPassRemovesTheEmptyStoreIsKept() throws Exception {
		DataStoreEBPAccess sds = sds(session("sds-s5"));
		SDSArea area = sds.getSessionArea();
		sds.storeData(new SDSStoreRq(area, "first", new SDSMemBehavior(), "e1"));
		// Storing and removing one entry leaves the area with a store that exists but is empty,
		// which makes it a target for the clean pass below.
		sds.removeData(new SDSRemoveRq(area, "e1"));

		// a clean pass removes the area's empty store after the request has looked it up, before it stores
		sds.storeData(new SDSStoreRq(area, "kept", new SDSMemBehavior(), "k1") {
			// Makes sure the clean pass runs only once, even if the id is asked for again.
			private boolean cleaned;

			@Override
			public String getStoreID() {
				// Stack index 0 is getStackTrace and 1 is this method, so index 2 is the caller.
				// The pass therefore runs only when addToStore asks for the id, after the store
				// has been looked up and before the entry is added.
				if (!cleaned && "addToStore".equals(Thread.currentThread().getStackTrace()[2].getMethodName())) {
					cleaned = true;
					try {
						((DataStoreEBPManagAccess) sds).checkSessionStoreForClean(new SDSCheckRq(null, null, System.currentTimeMillis()), null);
					} catch (EhrException e) {
						// getStoreID cannot throw the checked EhrException, so it is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
				return super.getStoreID();
			}
		});

		// The entry must be readable, so it has to end up in a store the area still holds, not in
		// the one the pass removed.
		assertEquals("kept", sds.readData(new SDSReadRq(area, "k1")).getStoreObj());
	}

	@Test
	void webServiceRequestsStoreReadAndRemoveBytes() throws Exception {
		// The web service requests carry no area; they act on the application's data.
		DataStoreEBPWsAccess ws = (DataStoreEBPWsAccess) sds(session("sds-s2"));

		ws.storeAppData(new SDSStoreWsRq("app bytes".getBytes(), new SDSMemBehavior(), "ws-a1"));

		// Byte arrays are compared by content here, because the array read back need not be the
		// same instance that was stored.
		assertArrayEquals("app bytes".getBytes(), ws.readAppData(new SDSReadWsRq("ws-a1")).getStoreObj());
		assertTrue(ws.removeAppData(new SDSRemoveWsRq("ws-a1")).isRemoved());
		assertNull(ws.readAppData(new SDSReadWsRq("ws-a1")).getStoreObj());
	}

	@Test
	void expiredFirstReadAndSessionEntriesAreCleaned() throws Exception {
		EhrSessionBase session = session("sds-s3");
		DataStoreEBPAccess sds = sds(session);
		SDSArea area = sds.getSessionArea();
		// Three entries with different cleanup rules: a timer of 60, removal on first read, and
		// default file behavior.
		sds.storeData(new SDSStoreRq(area, "timed", new SDSMemBehavior(new SDSTimerClean(60)), "t1"));
		sds.storeData(new SDSStoreRq(area, "once", new SDSMemBehavior(new int[] { SDSArea.CLEAN_ON_FIRST_READ }), "r1"));
		sds.storeData(new SDSStoreRq(area, "file", new SDSFsBehavior(), "s1"));

		((DataStoreEBPManagAccess) sds).checkSessionStoreForClean(new SDSCheckRq(null, null, System.currentTimeMillis() + 30000), null);
		// A check time 30 s ahead is still before the timer runs out, so t1 survives; the later
		// check at 61 s removes it.
		assertEquals("timed", sds.readData(new SDSReadRq(area, "t1")).getStoreObj());
		((DataStoreEBPManagAccess) sds).checkSessionStoreForClean(new SDSCheckRq(null, null, System.currentTimeMillis() + 61000), null);
		assertNull(sds.readData(new SDSReadRq(area, "t1")).getStoreObj());
		// The first read answers the entry and also removes it, so the second read answers null.
		assertEquals("once", sds.readData(new SDSReadRq(area, "r1")).getStoreObj());
		assertNull(sds.readData(new SDSReadRq(area, "r1")).getStoreObj());

		// The file entry is written under the configured storeDir plus the area path, named by its
		// id with the .sdso extension.
		File dir = new File("target/SpiritDataStore/" + area.getAreaPath());
		assertTrue(new File(dir, "s1.sdso").isFile());
		// Destroying the session must also delete the session's file entry from disk.
		EhrApplication.getInstance().destroyEhrSession("sds-s3");
		assertFalse(new File(dir, "s1.sdso").exists());
	}

	@Test
	void dataSharedByAnotherClusterNodeIsStored() throws Exception {
		DataStoreEBPAccess sds = sds(session("sds-s4"));
		DataStoreEBPClusterAccess cluster = (DataStoreEBPClusterAccess) sds;
		// A private application area named "cluster" holds the entries shared by the other member.
		SDSArea area = sds.getPrivateApplicationArea("cluster");

		// Shared data is stored with its value, so it can be read here directly.
		cluster.shareClusterData(new SDSStoreRq(area, "from node 2", new SDSMemBehavior(new int[] { SDSArea.CLEAN_NEVER }), "c1"));
		// A shared index stores only an SDSClusterEntry, here with a null address, in place of the
		// value.
		cluster.shareClusterIndex(new SDSStoreRq(area, new SDSClusterEntry(null), new SDSMemBehavior(new int[] { SDSArea.CLEAN_NEVER }), "c2"));

		assertEquals("from node 2", sds.readData(new SDSReadRq(area, "c1")).getStoreObj());
		// The list counts the index entry as well as the data entry, which gives 2.
		assertEquals(2, sds.listArea(new SDSListRq(area, null), null).getItmes().size());
	}

	@Test
	void loaderServesTheFilesStoredInTheSessionOfALoggedInUser() throws Exception {
		WebAppTestServer web = WebAppTestServer.start();
		// Logs a user in through the web app, so the HTTP client has a session with a logged-in
		// user.
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// stored as the plugins store what the screens load (e.g. the file templates)
		EhrSessionBase session = EhrApplication.getInstance().getEhrSession(WebAppLogIn.sessionId(user));
		// Takes the EHR session bound to that HTTP session, so the stored data is in the store the
		// loader servlet reads for this user.
		DataStoreEBPAccess sds = sds(session);
		SDSArea area = sds.getSessionArea();
		// Each loadable object carries its bytes, content type and file name; the loader answers
		// with these.
		sds.storeData(new SDSStoreRq(area, new SDSServletExecStoreObjBase("%PDF".getBytes(), "application/pdf", "report.pdf"), new SDSMemBehavior(), "d1"));
		sds.storeData(new SDSStoreRq(area, new SDSServletExecStoreObjBase("Dear".getBytes(), "text/plain", "letter.txt"), new SDSMemBehavior(), "d2"));

		// The SDSId parameter is the executer's key for the area and id, followed by a file
		// extension.
		HttpResponse<String> report = web.get(user, "/LoaderServlet?Act=SDSLoad&SDSId=" + DataStoreEBPServletExecuter.getKey(area, "d1") + ".pdf");
		HttpResponse<String> letter = web.get(user, "/LoaderServlet?Act=SDSLoad&SDSId=" + DataStoreEBPServletExecuter.getKey(area, "d2") + ".txt");

		assertEquals("%PDF", report.body());
		assertEquals("application/pdf", report.headers().firstValue("Content-Type").get());
		// The stored file name is sent in the Content-disposition header.
		assertTrue(report.headers().firstValue("Content-disposition").get().contains("report.pdf"));
		assertEquals("Dear", letter.body());
		// data of the application area (scope 0) is served as well
		SDSArea appArea = sds.getApplicationArea();
		// The request names the application area, not the session area, and the loader serves that
		// entry too.
		sds.storeData(new SDSStoreRq(appArea, new SDSServletExecStoreObjBase("All".getBytes(), "text/plain", "notice.txt"), new SDSMemBehavior(), "app-d1"));
		assertEquals("All", web.get(user, "/LoaderServlet?Act=SDSLoad&SDSId=" + DataStoreEBPServletExecuter.getKey(appArea, "app-d1") + ".txt").body());
		// an id the session's store does not hold
		assertEquals(500, web.get(user, "/LoaderServlet?Act=SDSLoad&SDSId=" + DataStoreEBPServletExecuter.getKey(area, "d9") + ".pdf").statusCode());
		// No-op callbacks: the request below fails before any content type or file name would be
		// set.
		LoaderData data = new LoaderData() {
			@Override
			public void onSetContentType(String contentType) {
			}

			@Override
			public void onSetFileName(String name) {
			}
		};
		// "Other" is not the SDSLoad action, so executeServletRequest must throw an EhrException.
		data.setRequestParameterMap(Map.of("Act", new String[] { "Other" }));
		assertInstanceOf(EhrException.class, assertThrows(Exception.class,
				() -> new DataStoreEBPServletExecuter().executeServletRequest(data, session, EhrApplication.newSTL("test", "load"))));
	}
}
