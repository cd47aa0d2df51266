/*
 * Runs the clearing manager against the test's review service and a faked forward queue. start()
 * puts the review service into the test configuration and boots the web app. plugin() opens a
 * session whose forward queue lookups land in otherPlugin, and feed() and stored() post and read
 * reviews directly at the service to set up and check each case. The static fqEntries decides what
 * the forward queue reports and calls records what it was asked, so a test sets fqEntries and
 * clears calls before the step it checks. Reviews fed by any test stay in the one service for the
 * whole class, so each search narrows by organisation and state.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.ExecuteClearingActionStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.NZStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server.EhrRS_ClearingManagerImpl;
import com.lanbelor.ehr.base.plugin.clearingmanager.susi.ClearingSubType;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPAccess;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPCreator;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fq.review.client.FQReviewConsumer;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.fq.review.standin.FQReviewStandIn;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The clearing manager plugin as the web app runs it: found by its PluginCfg.xml, configured by its element of the
 * shipped EhrBase configuration (its review service pointing at the FQ review stand-in of the test), called through
 * its access. The forward queue plugin it calls is the test's own, handed in by the session.
 */
class ClearingManagerEBPTest {

	/**
	 * The application singleton; plugin() registers each test session with it.
	 */
	private static EhrApplication app;
	private static FQReviewStandIn fq;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	/** the calls the session's other plugins received: method name and first argument */
	private static final List<Object[]> calls = new ArrayList<Object[]>();
	/**
	 * otherPlugin reads this on every queueClearingFilterQuery. A test that assigns a new list
	 * therefore changes the answer to every later call, including the calls the plugin makes
	 * inside executeClearingActions or getReviews.
	 */
	private static ArrayList<ForwardClientDto> fqEntries = new ArrayList<ForwardClientDto>();

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// fq.url() gives the address this service listens on; the configuration, feed() and
		// stored() all use that address.
		fq = new FQReviewStandIn(0, "/fqreview");
		// This runs before cfg.webApp(), so the web app is started only after the address is set.
		cfg.standIn(fq, "http://localhost:8133/fqreview", fq.url());
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** Answers the forward queue's calls. */
	private static Object otherPlugin(String method, Object rq) {
		// calls is a plain ArrayList, so additions are made under its lock.
		synchronized (calls) {
			calls.add(new Object[] { method, rq });
		}
		// Only the filter query gets an answer, the list in fqEntries. retryFq, deleteFq and any
		// other method are only recorded and return null.
		if (method.equals("queueClearingFilterQuery")) {
			ForwardQueueClearingFilterQueryRsp rsp = new ForwardQueueClearingFilterQueryRsp();
			rsp.setListForwardClientDto(fqEntries);
			return rsp;
		}
		return null;
	}

	private static ClearingManagerEBPAccess plugin(String id, String organisation) throws Exception {
		// Overrides the plugin lookup of this one session. The forward queue's name yields a proxy
		// of ForwardQueueEBPAccess that passes each method's name and first argument to
		// otherPlugin. Every other name, the clearing manager's included, goes to the normal
		// lookup.
		EhrPlainSession session = new EhrPlainSession(id) {
			@Override
			public EhrBasePluginAccess getPluginAccess(String pluginName) throws EhrException {
				if (!pluginName.equals(ForwardQueueEBPCreator.PLUGIN_NAME))
					return super.getPluginAccess(pluginName);
				return (EhrBasePluginAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ForwardQueueEBPAccess.class },
						(proxy, method, args) -> otherPlugin(method.getName(), args[0]));
			}
		};
		app.addEhrSession(session);
		// The user's organisation decides which domains the plugin allows, as the first test
		// shows: 1.2.3.org gets both search domains, 1.2.3.4.99 gets only 1.2.3.4.1, and 9.9.9
		// gets none.
		session.setUsr(new PdqUser(organisation));
		return (ClearingManagerEBPAccess) session.getPluginAccess(ClearingManagerEBPCreator.PLUGIN_NAME);
	}

	private static List<String> oids(List<Domain> domains) {
		// Keeps the list's order, so the assertions compare domains in the order the plugin
		// returns them.
		return domains.stream().map(Domain::domain).collect(Collectors.toList());
	}

	/**
	 * Posts one review to the service and returns the service's JSON for it, which carries the id
	 * the service assigned. Example: feed("1.2.3.4.1", 0, "ctx-open") stores use case NZ-3 in
	 * state 0 with selectedAction -1, context ctx-open, and a PID segment for patient 4711 under
	 * that organisation.
	 */
	private static JsonObject feed(String organisation, int state, String contextId) throws Exception {
		String review = "{\"organization\":\"" + organisation + "\",\"useCaseID\":\"NZ-3\",\"state\":" + state + ",\"selectedAction\":-1,"
				+ "\"stlContextID\":\"" + contextId + "\",\"newPIDSegment\":\"PID|||4711^^^&" + organisation + "&ISO||Muster^Max\"}";
		return JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(fq.url() + "/reviews"))
				.POST(HttpRequest.BodyPublishers.ofString(review)).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
	}

	/**
	 * Fetches every review, since no query parameter is sent, then picks the one with the given
	 * id; it returns null if none has it.
	 */
	private static JsonObject stored(int id) throws Exception {
		JsonArray all = JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(fq.url() + "/reviews")).build(),
				HttpResponse.BodyHandlers.ofString()).body()).getAsJsonArray();
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).getAsJsonObject().get("id").getAsInt() == id)
				return all.get(i).getAsJsonObject();
		return null;
	}

	/**
	 * Criteria for the clearing manager's getReviews: one organisation plus the states as text.
	 * For example, search("1.2.3.4.2", "6", "7") asks for states 6 and 7.
	 */
	private static NZSearchRq search(String organisation, String... states) {
		NZSearchRq rq = new NZSearchRq();
		rq.setOrganization(organisation);
		rq.setPossibleStates(new ArrayList<String>(List.of(states)));
		return rq;
	}

	@Test
	void domainsOfTheOrganisationAreAllSearchDomainsOrItsMappedOne() throws Exception {
		// getDomains is called on the plugin access directly, outside any web log-in.
		GetDomainsRsp rsp = plugin("cm-d1", "1.2.3.org").getDomains(new GetDomainsRq(), null, new STLSoapSysOut());

		assertEquals("1.2.3.4.3", rsp.getRegionalDomain().domain());
		assertEquals(List.of("1.2.3.4.1", "1.2.3.4.2"), oids(rsp.getAllowedDomains()));
		assertEquals(List.of("1.2.3.4.1", "1.2.3.4.2"), oids(rsp.getDomains()));
		// The action tests execute this same subtype, the first of the first clearing type.
		ClearingSubType subType = rsp.getClearingTypesList().getClearingTypes().get(0).getClearingSubTypes().get(0);
		assertEquals(2, subType.getClearingActions().size());
		// restricted: the domain the facility mapping of the code system "general" names, or none
		assertEquals(List.of("1.2.3.4.1"), oids(plugin("cm-d2", "1.2.3.4.99").getDomains(new GetDomainsRq(), null, new STLSoapSysOut()).getAllowedDomains()));
		assertTrue(plugin("cm-d3", "9.9.9").getDomains(new GetDomainsRq(), null, new STLSoapSysOut()).getAllowedDomains().isEmpty());
	}

	@Test
	void reviewsOfAnAllowedDomainAreFoundAndUpdatedAtTheReviewServiceForALoggedInUser() throws Exception {
		// Two reviews go to the hospital domain and one to the other, so only the first two can
		// match the search below.
		int open = feed("1.2.3.4.1", 0, "ctx-open").get("id").getAsInt();
		int second = feed("1.2.3.4.1", 0, "ctx-second").get("id").getAsInt();
		feed("1.2.3.4.2", 0, "ctx-other");
		// a user of an organisation that the facility mapping restricts to the hospital domain
		java.net.http.HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Admin", "1.2.3.4.99");

		// The RPC service runs with the logged-in user's session, so that user's organisation
		// 1.2.3.4.99 limits the search to 1.2.3.4.1.
		List<ReviewHolder> found = ((NZSearchRsp) WebAppLogIn.rpc(new EhrRS_ClearingManagerImpl(), WebAppLogIn.sessionId(user)).getReviews(search("1.2.3.4.1", "0"))).getReviews();

		// Sorted so the check does not depend on the order of the answer.
		assertEquals(List.of(open, second), found.stream().map(ReviewHolder::getId).sorted().collect(Collectors.toList()));
		for (ReviewHolder review : found) {
			NZUpdateRq update = new NZUpdateRq();
			update.setReview(review);
			update.setNewStatus(NZStatus.FORWARD_HOLDING);
			update.setNewDescription("checked " + review.getId());
			assertFalse(((NZUpdateRsp) WebAppLogIn.rpc(new EhrRS_ClearingManagerImpl(), WebAppLogIn.sessionId(user)).updateReview(update)).isFailed());
			// FORWARD_HOLDING is stored as state 1, and the new description is stored as the
			// notes.
			assertEquals(1, stored(review.getId()).get("state").getAsInt());
			assertEquals("checked " + review.getId(), stored(review.getId()).get("notes").getAsString());
		}
		// the organisation may only search the domain it is mapped to
		assertThrows(EhrException.class, () -> WebAppLogIn.rpc(new EhrRS_ClearingManagerImpl(), WebAppLogIn.sessionId(user)).getReviews(search("1.2.3.4.2", "0")));
	}

	@Test
	void executingReviewWithoutForwardEntriesLeftIsDone() throws Exception {
		// Fed in state 6 while no forward entries are queued for it.
		int executing = feed("1.2.3.4.2", 6, "ctx-exec").get("id").getAsInt();
		fqEntries = new ArrayList<ForwardClientDto>();

		// The first search leaves the review out, and the review ends up stored in state 7. The
		// second search, asking for 6 and 7, then finds it.
		List<ReviewHolder> asked = plugin("cm-e1", "1.2.3.org").getReviews(search("1.2.3.4.2", "6"), null, new STLSoapSysOut()).getReviews();
		List<ReviewHolder> withDone = plugin("cm-e2", "1.2.3.org").getReviews(search("1.2.3.4.2", "6", "7"), null, new STLSoapSysOut()).getReviews();

		assertTrue(asked.isEmpty());
		assertEquals(7, stored(executing).get("state").getAsInt());
		assertEquals(List.of(executing), withDone.stream().map(ReviewHolder::getId).collect(Collectors.toList()));
	}

	@Test
	void clearingActionsRetryAndDeleteTheForwardEntriesByTheirType() throws Exception {
		fqEntries = new ArrayList<ForwardClientDto>();
		// Three entries: one of type KBS, one of type DOC, and one with no ClearingForwardType
		// property at all.
		for (String type : new String[] { "KBS", "DOC", null }) {
			ForwardClientDto dto = new ForwardClientDto();
			dto.setPk("pk-" + type);
			if (type != null) {
				HashMap<String, String[]> props = new HashMap<String, String[]>();
				props.put("ClearingForwardType", new String[] { type });
				dto.setPropsAsMap(props);
			}
			fqEntries.add(dto);
		}
		int id = feed("1.2.3.4.1", 0, "ctx-act").get("id").getAsInt();
		ClearingManagerEBPAccess access = plugin("cm-a1", "1.2.3.org");
		ExecuteClearingActionsRq rq = new ExecuteClearingActionsRq();
		rq.setSTLContextID("ctx-act");
		rq.setSelectedClearingSubType(access.getDomains(new GetDomainsRq(), null, new STLSoapSysOut()).getClearingTypesList().getClearingTypes().get(0)
				.getClearingSubTypes().get(0));
		// The review to act on is read directly from the service by its context id.
		rq.setReview(FQReviewConsumer.findReviews(fq.url(), null, "ctx-act", null, null, null, null, null, null, null).get(0));
		// Cleared after the getDomains call, so calls holds only what executeClearingActions asks
		// of the forward queue.
		calls.clear();

		assertEquals(ExecuteClearingActionStatus.SUCCESSFUL, access.executeClearingActions(rq, null, new STLSoapSysOut()).getStatusCode());

		// Collectors.toMap throws on a repeated key, so this step also fails if any forward queue
		// method was called more than once.
		Map<String, Object> byMethod = calls.stream().collect(Collectors.toMap(c -> (String) c[0], c -> c[1]));
		// Only the KBS entry is retried and only the DOC entry is deleted; the entry without a
		// type gets neither.
		assertEquals(List.of("pk-KBS"), ((ForwardQueueRetryRq) byMethod.get("retryFq")).getListForwardClientDto().stream()
				.map(ForwardClientDto::getPk).collect(Collectors.toList()));
		assertEquals(List.of("pk-DOC"), ((ForwardQueueDeleteRq) byMethod.get("deleteFq")).getListPk());
		// After the actions the review is stored in state 6, and its selectedAction, fed as -1, is
		// now 0.
		assertEquals(6, stored(id).get("state").getAsInt());
		assertEquals(0, stored(id).get("selectedAction").getAsInt());
		// nothing queued for the context: the review is done
		fqEntries = new ArrayList<ForwardClientDto>();
		// The same request with an empty queue reports that no entry was found, and the review is
		// then stored as state 7.
		assertEquals(ExecuteClearingActionStatus.NO_FQ_ENTRIES_FOUND, access.executeClearingActions(rq, null, new STLSoapSysOut()).getStatusCode());
		assertEquals(7, stored(id).get("state").getAsInt());
	}

	@Test
	void forwardEntryOfATypeWithoutActionIsLeftAndTheOthersAreCleared() throws Exception {
		fqEntries = new ArrayList<ForwardClientDto>();
		// A KBS entry and one of type OTHER.
		for (String type : new String[] { "KBS", "OTHER" }) {
			ForwardClientDto dto = new ForwardClientDto();
			dto.setPk("pk-" + type);
			HashMap<String, String[]> props = new HashMap<String, String[]>();
			props.put("ClearingForwardType", new String[] { type });
			dto.setPropsAsMap(props);
			fqEntries.add(dto);
		}
		ClearingManagerEBPAccess access = plugin("cm-a2", "1.2.3.org");
		ExecuteClearingActionsRq rq = new ExecuteClearingActionsRq();
		// No review is set on this request and its context id was never fed, yet the run is still
		// expected to succeed.
		rq.setSTLContextID("ctx-other-type");
		rq.setSelectedClearingSubType(access.getDomains(new GetDomainsRq(), null, new STLSoapSysOut()).getClearingTypesList().getClearingTypes().get(0)
				.getClearingSubTypes().get(0));
		calls.clear();

		assertEquals(ExecuteClearingActionStatus.SUCCESSFUL, access.executeClearingActions(rq, null, new STLSoapSysOut()).getStatusCode());
		// Filtered rather than mapped by method, so only the retried keys count: just the KBS one,
		// while the OTHER entry gets no retry.
		assertEquals(List.of("pk-KBS"), calls.stream().filter(c -> c[0].equals("retryFq"))
				.flatMap(c -> ((ForwardQueueRetryRq) c[1]).getListForwardClientDto().stream()).map(ForwardClientDto::getPk).collect(Collectors.toList()));
	}
}
