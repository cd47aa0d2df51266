/*
 * Runs the XDS viewer presenter on the JVM by registering, once, how ServerGwtBridge creates the
 * ClientFactory and the RPC service. Before each test the shared requests and server maps are
 * emptied, and a view proxy that records calls is built along with a new presenter. A test puts an
 * answer function per RPC method name into server, calls the presenter, then reads requests for
 * what was sent and shown for what the view received. The proxy invokes the callback before
 * returning, so each round trip is complete when the presenter call returns.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client.EhrRS_XdsViewerModule;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client.EhrRS_XdsViewerModuleAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerView;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The XDS viewer's query, retrieve and delete, run outside the browser: the view records what the
 * presenter shows, the GWT RPC proxy of the XDS viewer plug-in is created by the server bridge as
 * the answers of this test's "server" (the request goes in, the answer or a Throwable comes out).
 */
class XdsViewerPresenterTest {

	/**
	 * The last request argument per RPC method name. It is static because the proxy created in
	 * bridge() writes it, and the LinkedHashMap keeps insertion order.
	 */
	static final Map<String, Object> requests = new LinkedHashMap<>();
	/**
	 * The answer function per RPC method name. A method without an entry makes get return null, so
	 * apply throws NullPointerException inside the proxy.
	 */
	static final Map<String, Function<Object, Object>> server = new HashMap<>();
	/** What the presenter handed to the view, by view method (the last call). */
	final Map<String, Object> shown = new HashMap<>();
	/**
	 * A new presenter is built for each test, so state from earlier queries does not carry over.
	 */
	XdsViewerPresenterImpl presenter;

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void bridge() {
		ServerGwtBridge.getInstance().register(ClientFactory.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// Every ClientFactory the presenter creates is a ClientFactoryImpl.
				return (T) tryCreate(ClientFactoryImpl.class);
			}
		});
		ServerGwtBridge.getInstance().register(EhrRS_XdsViewerModule.class, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				// args[0] is the request and args[1] the AsyncCallback. A Throwable answer goes to
				// onFailure and any other answer to onSuccess, both before the proxy call returns
				// null.
				return (T) Proxy.newProxyInstance(EhrRS_XdsViewerModuleAsync.class.getClassLoader(), new Class<?>[] {EhrRS_XdsViewerModuleAsync.class}, (proxy, method, args) -> {
					requests.put(method.getName(), args[0]);
					Object answer = server.get(method.getName()).apply(args[0]);
					AsyncCallback<Object> callback = (AsyncCallback<Object>) args[1];
					if (answer instanceof Throwable) {
						callback.onFailure((Throwable) answer);
					} else {
						callback.onSuccess(answer);
					}
					return null;
				});
			}
		});
	}

	@BeforeEach
	void presenter() throws Exception {
		// Both maps are static and outlive a test, so they are emptied before each one.
		requests.clear();
		server.clear();
		// Each view call stores its first argument, or null for a method without arguments, under
		// the method name; a later call to the same method overwrites the earlier value.
		XdsViewerView view = (XdsViewerView) Proxy.newProxyInstance(XdsViewerView.class.getClassLoader(), new Class<?>[] {XdsViewerView.class}, (proxy, method, args) -> {
			shown.put(method.getName(), args == null ? null : args[0]);
			return null;
		});
		presenter = new XdsViewerPresenterImpl(new ModuleContext<>(null, null), view);
	}

	/**
	 * A patient content holding one document with the given name, in a mutable list.
	 */
	static PatientContentClientDto content(String documentName) {
		DocumentClientDto document = new DocumentClientDto();
		document.setName(documentName);
		PatientContentClientDto content = new PatientContentClientDto();
		content.setDocuments(new ArrayList<>(List.of(document)));
		return content;
	}

	/**
	 * The answer map is copied into a HashMap, so its order is not the request order; the
	 * presenter has to restore that order itself.
	 */
	static Object contents(Map<String, PatientContentClientDto> contents) {
		return new XdsViewerModuleQueryPatientContentRsp(new HashMap<>(contents));
	}

	@Test
	@SuppressWarnings("unchecked")
	void queryShowsTheContentsInTheRequestedOrderAndAnEmptyContentForPatientsWithout() {
		PatientContentClientDto p2 = content("report.pdf");
		server.put("queryPatientContent", rq -> contents(Map.of("P2", p2, "unrequested", content("x"))));

		// The ids hold a null and a duplicate "P1". The request carries ["P1", "P2"]: nulls are
		// dropped and duplicates removed, keeping first-seen order.
		presenter.queryPatientContent(new ArrayList<>(Arrays.asList("P1", null, "P1", "P2")), "consumer");

		XdsViewerModuleQueryPatientContentRq request = (XdsViewerModuleQueryPatientContentRq) requests.get("queryPatientContent");
		assertEquals(List.of("P1", "P2"), request.getXdsPatientIds());
		assertEquals("consumer", request.getXdsConsumer());
		Map<String, PatientContentClientDto> result = (Map<String, PatientContentClientDto>) shown.get("setPatientContent");
		// The shown map follows the request order. "P1", which had no answer, gets an empty
		// content with null documents, and the unrequested "unrequested" entry is dropped.
		assertEquals(List.of("P1", "P2"), new ArrayList<>(result.keySet()));
		assertNull(result.get("P1").getDocuments());
		assertSame(p2, result.get("P2"));
		assertEquals(false, shown.get("setPatientContentQueryInProgress"));
	}

	@Test
	void aFailedOrEmptyQueryClearsTheView() {
		server.put("queryPatientContent", rq -> new Exception("registry down"));
		// Setting "old" beforehand proves the failure path actually calls setPatientContent, with
		// null.
		shown.put("setPatientContent", "old");
		presenter.queryPatientContent(new ArrayList<>(List.of("P1")), null);
		assertTrue(shown.containsKey("setPatientContent"));
		assertNull(shown.get("setPatientContent"));

		// An empty answer map also clears the view rather than showing empty contents.
		server.put("queryPatientContent", rq -> contents(Map.of()));
		shown.put("setPatientContent", "old");
		presenter.queryPatientContent(new ArrayList<>(List.of("P1")), null);
		assertNull(shown.get("setPatientContent"));
	}

	@Test
	void retrieveShowsTheRetrievedDocument() {
		DocumentClientDto document = new DocumentClientDto();
		server.put("retrieveDocument", rq -> new XdsViewerModuleRetrieveDocumentRsp("<ClinicalDocument/>".getBytes()));

		presenter.retrieveDocument(document);

		// The request carries the same document object the presenter was given, not a copy.
		assertSame(document, ((XdsViewerModuleRetrieveDocumentRq) requests.get("retrieveDocument")).getDocument());
		assertArrayEquals("<ClinicalDocument/>".getBytes(), (byte[]) shown.get("setRetrievedDocument"));
		assertEquals(false, shown.get("setRetrieveDocumentInProgress"));
	}

	@Test
	void deleteRemovesTheDocumentAndRunsTheLastQueryAgain() {
		server.put("queryPatientContent", rq -> contents(Map.of("P1", content("a"))));
		presenter.queryPatientContent(new ArrayList<>(List.of("P1")), "consumer");
		// The first query stores its ids and consumer in the presenter. Clearing requests means
		// the query found after the delete can only come from the delete.
		requests.clear();
		server.put("deleteDocument", rq -> new XdsViewerModuleDeleteDocumentRsp());
		DocumentClientDto document = new DocumentClientDto();
		document.setName("a");

		// With true the request asks for document removal. After the delete succeeds, the
		// presenter repeats the last query with the same ids and consumer and enables the actions
		// again.
		presenter.deleteDocument(document, "P1", true);

		XdsViewerModuleDeleteDocumentRq delete = (XdsViewerModuleDeleteDocumentRq) requests.get("deleteDocument");
		assertEquals("P1", delete.getXdsPatientId());
		assertTrue(delete.isRemoveDocuments());
		XdsViewerModuleQueryPatientContentRq again = (XdsViewerModuleQueryPatientContentRq) requests.get("queryPatientContent");
		assertEquals(List.of("P1"), again.getXdsPatientIds());
		assertEquals("consumer", again.getXdsConsumer());
		assertEquals(true, shown.get("setActionsEnabled"));
	}
}
