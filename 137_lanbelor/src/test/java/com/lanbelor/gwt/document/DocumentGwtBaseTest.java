/*
 * Runs the BPPC create-and-submit workflow and three module status executors in a plain JVM.
 * ServerGwtBridge answers the creation of each plug-in service with a dynamic proxy of its async
 * interface. Each proxy call stores its request in requests and takes its answer from the server
 * map, keyed by method name. It then calls the callback at once, with onFailure when the answer is
 * a Throwable and with onSuccess otherwise. Because callbacks run synchronously, a test can assert
 * on a Result right after the call. Both maps are static and are cleared before each test, so each
 * test puts its own answers before acting.
 */
package com.lanbelor.gwt.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gwt.core.server.ServerGwtBridge;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_CdaAsync;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumerAsync;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSourceAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.application.SpiritGwtApplicationMockImpl;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.document.executor.EvdsStatusExecutorCreator;
import com.lanbelor.gwt.document.executor.Nuf6BppcPolicyStatusExecutorCreator;
import com.lanbelor.gwt.document.executor.XdsWithArgumentsStatusExecutorCreator;
import com.lanbelor.gwt.document.rpc.RpcCreateAndSubmitBppc;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcPolicy;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.valueset.model.impl.DocumentCode;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The BPPC create-and-submit workflow and the XDS status executors, run outside the browser: the
 * GWT RPC proxies of the CDA, XDS source and XDS consumer plug-ins are created by the server
 * bridge as answers of this test's "server" (the request goes in, the answer or a Throwable
 * comes out).
 */
class DocumentGwtBaseTest {

	/** The requests the client sent, by RPC method name. */
	static final Map<String, Object> requests = new LinkedHashMap<>();
	/** The server's answers, by RPC method name. */
	static final Map<String, Function<Object, Object>> server = new HashMap<>();

	/**
	 * Runs once, before anything asks the bridge for a service, so every creation already meets a
	 * registered instantiator.
	 */
	@BeforeAll
	static void bridge() {
		// Only called so the singleton exists before the tests run; the returned instance is not
		// kept.
		DtoInfoFacEHR.getInstance();
		// A null async interface marks the client factory, which gets a real ClientFactoryImpl
		// instead of a proxy.
		register(ClientFactory.class, null);
		register(EhrRS_Cda.class, EhrRS_CdaAsync.class);
		register(EhrRS_XdsSource.class, EhrRS_XdsSourceAsync.class);
		register(EhrRS_XdsConsumer.class, EhrRS_XdsConsumerAsync.class);
		// The created access object is not kept. The mock handed to it answers getLanguage with
		// code "de", left-to-right direction and empty LanguageProperties.
		new SpiritGwtApplicationAccess(new SpiritGwtApplicationMockImpl() {
			@Override
			public LanguageEvent getLanguage() {
				return new LanguageEvent() {
					public String getLanguageCode() { return "de"; }
					public HasDirection.Direction getDirection() { return HasDirection.Direction.LTR; }
					public LanguageProperties getLanguageProperties() { return new LanguageProperties(); }
				};
			}
		});
	}

	@SuppressWarnings("unchecked")
	static void register(Class<?> service, Class<?> async) {
		ServerGwtBridge.getInstance().register(service, new ServerGwtBridge.ClassInstantiatorBase() {
			@Override
			public <T> T create(Class<?> baseClass, ServerGwtBridge.Properties properties) {
				if (async == null) {
					return (T) tryCreate(ClientFactoryImpl.class);
				}
				// The handler assumes the GWT async shape: the request is the first argument and
				// the AsyncCallback the second.
				return (T) Proxy.newProxyInstance(async.getClassLoader(), new Class<?>[] {async}, (proxy, method, args) -> {
					// put replaces an earlier request of the same method, so requests holds only
					// the last call of each method, which the executor test relies on when it
					// calls twice.
					requests.put(method.getName(), args[0]);
					// With no answer put for the method, get returns null and apply throws a
					// NullPointerException. So every method a test reaches needs an answer first.
					Object answer = server.get(method.getName()).apply(args[0]);
					AsyncCallback<Object> callback = (AsyncCallback<Object>) args[1];
					// A Throwable answer lets a test play a server-side failure; the refusal test
					// checks that the same object reaches the workflow's callback.
					if (answer instanceof Throwable) {
						callback.onFailure((Throwable) answer);
					} else {
						callback.onSuccess(answer);
					}
					// The async methods return void, so the proxy returns null.
					return null;
				});
			}
		});
	}

	/**
	 * The maps are static and shared, so clearing them keeps requests and answers from leaking
	 * between tests.
	 */
	@BeforeEach
	void clear() {
		requests.clear();
		server.clear();
	}

	/** Records what an asynchronous call hands back. */
	static class Result<T> implements AsyncCallback<T> {
		T value;
		Throwable failure;
		public void onSuccess(T result) { value = result; }
		public void onFailure(Throwable caught) { failure = caught; }
	}

	/**
	 * A patient with a single PID, "4711".
	 */
	static EhrPatientClientDto patient() {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("4711");
		ArrayList<EhrPIDClientDto> pids = new ArrayList<>();
		pids.add(pid);
		patient.setPid(pids);
		return patient;
	}

	/**
	 * The submit entry has key "evds" and default source "defaultSource". Its one policy child has
	 * the same key, its own source "consentSource", a policySetId, a description and a codeSystem.
	 * A class code child follows. The create test expects the policy's source to win over the
	 * default.
	 */
	static BppcSubmit bppcSubmit() throws Exception {
		BppcSubmit submit = new BppcSubmit();
		submit.setAttribute("key", "evds");
		submit.setAttribute("xdsSource", "defaultSource");
		BppcPolicy policy = new BppcPolicy();
		policy.setAttribute("key", "evds");
		policy.setAttribute("policySetId", "1.2.40.0.34.1");
		policy.setAttribute("description", "EVDS");
		policy.setAttribute("codeSystem", "1.2.40.0.34.5");
		policy.setAttribute("isEventCode", "true");
		policy.setAttribute("xdsSource", "consentSource");
		submit.addChild(policy);
		submit.addChild(new DocumentCode("classCode", "57016-8", "Privacy Policy Acknowledgement", "2.16.840.1.113883.6.1"));
		return submit;
	}

	/**
	 * Returns the given configuration for any BPPC name; passing null plays a missing
	 * configuration.
	 */
	static RpcCreateAndSubmitBppc workflow(BppcSubmit config) {
		return new RpcCreateAndSubmitBppc() {
			@Override
			protected BppcSubmit getBppcSubmit(String bppcName) {
				return config;
			}
		};
	}

	/**
	 * A document with one event code and one author holding one institution, the fields
	 * isDocumentEvds and the policy executor read.
	 */
	static DocumentClientDto document(IHEClassificationClientDto eventCode, String institution) {
		DocumentClientDto document = new DocumentClientDto();
		ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();
		eventCodes.add(eventCode);
		document.setEventCode(eventCodes);
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setInstitution(List.of(institution));
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<>();
		authors.add(author);
		document.setAuthor(authors);
		return document;
	}

	/**
	 * Builds a classification whose node representation is the code and whose only scheme is the
	 * given one.
	 */
	static IHEClassificationClientDto code(String code, String scheme) {
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(code);
		classification.setSchema(new String[] {scheme});
		return classification;
	}

	/**
	 * Wraps the documents in a query answer; with no arguments the answer holds an empty document
	 * list.
	 */
	static EhrXdsQRsp queryAnswer(DocumentClientDto... documents) {
		PatientContentClientDto content = new PatientContentClientDto();
		content.setDocuments(new ArrayList<>(List.of(documents)));
		EhrXdsQRsp rsp = new EhrXdsQRsp();
		rsp.setResponseData(content);
		return rsp;
	}

	/**
	 * Returns the executor only if createAsync calls onCreated before it returns; otherwise the
	 * result is null. The one-element array is used because the anonymous callback cannot assign a
	 * local variable.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor(ModuleStatusExecutorCreatorBase creator) {
		Object[] created = new Object[1];
		creator.createAsync(new CallbackCreateAsync<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>() {
			public void onLoadStart() {}
			public void onLoadFinished() {}
			public void onCreated(ModuleStatusExecutor<Object, HashMap<String, Boolean>> createdInstance) { created[0] = createdInstance; }
			public void onCreateFailed(Throwable reason) {}
		});
		return (ModuleStatusExecutor<Object, HashMap<String, Boolean>>) created[0];
	}

	/**
	 * Plays the happy path. The CDA answer carries one byte, the metadata answer holds one empty
	 * document for the workflow to fill, and the submit answer is empty.
	 */
	@Test
	void bppcIsCreatedWithTheConfiguredPolicyBoundToMetadataAndSubmittedToThePolicysSource() throws Exception {
		server.put("createBPPC", rq -> new CdaBppcCreationRsp(new byte[] {1}, "text/xml", "urn:bppc"));
		server.put("createCdaMetadata", rq -> {
			SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
			submission.setDocuments(new ArrayList<>(List.of(new DocumentClientDto())));
			return new CdaMetadataCreationRsp(submission);
		});
		server.put("submit", rq -> new XdsSrcSubmitRsp());
		CdaBppcCreationRq request = new CdaBppcCreationRq();
		request.setPatient(patient());
		Date from = new Date();
		Result<Boolean> result = new Result<>();

		// All three server answers arrive synchronously, so result is set once this call returns.
		workflow(bppcSubmit()).createAndSubmitBppc("evds", request, "evds", from, null, result);

		assertEquals(Boolean.TRUE, result.value);
		// The policy in the CDA request is built from the configured policySetId and codeSystem,
		// and it carries the same Date object passed in, not a copy.
		BPPCPolicy policy = ((CdaBppcCreationRq) requests.get("createBPPC")).getBPPCPolicyList().get(0);
		assertEquals("1.2.40.0.34.1", policy.getPolicySetId());
		assertEquals("1.2.40.0.34.5", policy.getCodeSystem());
		assertSame(from, policy.getEffectiveDateFrom());
		// The CDA bytes returned by createBPPC go into the metadata request, with the configured
		// class code.
		CdaMetadataCreationRq metadataRq = (CdaMetadataCreationRq) requests.get("createCdaMetadata");
		assertArrayEquals(new byte[] {1}, metadataRq.getCda());
		assertEquals("57016-8", metadataRq.getClassCode());
		XdsSrcSubmitReq submitRq = (XdsSrcSubmitReq) requests.get("submit");
		// The submission goes to the policy's xdsSource "consentSource", not the submit's
		// "defaultSource".
		assertEquals("consentSource", submitRq.getXdsSource());
		DocumentClientDto submitted = submitRq.getSrcSubmission().getDocuments().get(0);
		// The workflow fills the submitted document itself: the description comes from the policy,
		// the event code's node is the policySetId and its only scheme is the codeSystem.
		assertEquals("EVDS", submitted.getDescription());
		assertEquals("1.2.40.0.34.1", submitted.getEventCode().get(0).getNodeRepresentation());
		assertArrayEquals(new String[] {"1.2.40.0.34.5"}, submitted.getEventCode().get(0).getSchema());
	}

	/**
	 * A null configuration and a policy key with no configured policy ("optIn") both end in
	 * onFailure before any request is sent. A server-side Throwable from createBPPC reaches the
	 * callback as the same object, and nothing is submitted afterwards.
	 */
	@Test
	void missingConfigurationAndFailuresEndTheWorkflowAtTheCallback() throws Exception {
		Result<Boolean> noConfig = new Result<>();
		workflow(null).createAndSubmitBppc("evds", new CdaBppcCreationRq(), "evds", new Date(), null, noConfig);
		assertNotNull(noConfig.failure);
		Result<Boolean> noPolicy = new Result<>();
		workflow(bppcSubmit()).createAndSubmitBppc("evds", new CdaBppcCreationRq(), "optIn", new Date(), null, noPolicy);
		assertNotNull(noPolicy.failure);
		assertTrue(requests.isEmpty(), "nothing is sent without configuration");

		Exception refused = new Exception("CDA creation refused");
		server.put("createBPPC", rq -> refused);
		Result<Boolean> failed = new Result<>();
		workflow(bppcSubmit()).createAndSubmitBppc("evds", new CdaBppcCreationRq(), "evds", new Date(), null, failed);
		assertSame(refused, failed.failure);
		assertFalse(requests.containsKey("submit"));
	}

	/**
	 * With consumer, status and type code configured, one returned document gives true under the
	 * executor's id. With no properties and an empty answer it gives false, and the query carries
	 * no consumer. A non-patient input ends in onFailure.
	 */
	@Test
	void xdsWithArgumentsExecutorQueriesWithTheConfiguredFiltersAndReportsWhetherDocumentsExist() {
		ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor = executor(new XdsWithArgumentsStatusExecutorCreator());
		String id = ModuleStatusExecutorId.XdsWithArgumentsStatusExecutor.name();
		HashMap<String, String> properties = new HashMap<>();
		properties.put("xdsConsumerName", "elga");
		properties.put("documentStatus", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		// The type code is given as comma-separated code, display name and scheme; the assertions
		// check only that the code becomes the node representation.
		properties.put("typeCode", "57016-8,Consent,2.16.840.1.113883.6.1");
		server.put("queryPatientContent", rq -> queryAnswer(new DocumentClientDto()));
		Result<HashMap<String, Boolean>> found = new Result<>();

		executor.execute(patient(), properties, found);

		// The result map has one entry, keyed by the executor id's enum name.
		assertEquals(Map.of(id, true), found.value);
		EhrXdsQArgsReq query = (EhrXdsQArgsReq) requests.get("queryPatientContent");
		assertEquals("elga", query.getXdsConsumer());
		XdsQArgsDocument arguments = (XdsQArgsDocument) query.getQueryArguments();
		assertArrayEquals(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"}, arguments.getDocumentStatus());
		assertEquals("57016-8", arguments.getTypeCodes().get(0).getNodeRepresentation());
		// No event codes are configured, so the query carries none.
		assertNull(arguments.getEventCodes());

		server.put("queryPatientContent", rq -> queryAnswer());
		Result<HashMap<String, Boolean>> none = new Result<>();
		executor.execute(patient(), new HashMap<>(), none);
		assertEquals(Map.of(id, false), none.value);
		// This request is the second query's, since the first one was replaced under the same
		// method name.
		assertNull(((EhrXdsQArgsReq) requests.get("queryPatientContent")).getXdsConsumer());

		Result<HashMap<String, Boolean>> wrongInput = new Result<>();
		executor.execute("no patient", properties, wrongInput);
		assertNotNull(wrongInput.failure);
	}

	/**
	 * isDocumentEvds needs both the event code's node and its scheme to match, and an author
	 * institution whose XON carries the login organisation's OID in its tenth ^-separated field.
	 * Another OID in that field, or another scheme with the same node, gives false.
	 */
	@Test
	void evdsNeedsTheEvdsEventCodeAndAnAuthorOfTheLoginOrganisation() {
		IHEClassificationClientDto evds = code("1.2.40.0.34.1", "1.2.40.0.34.5");
		String ownXon = "Hospital^^^^^^^^^1.2.3.4";
		assertTrue(RpcCreateAndSubmitBppc.isDocumentEvds(document(evds, ownXon), evds, "1.2.3.4"));
		assertFalse(RpcCreateAndSubmitBppc.isDocumentEvds(document(evds, "Other^^^^^^^^^9.9"), evds, "1.2.3.4"));
		assertFalse(RpcCreateAndSubmitBppc.isDocumentEvds(document(code("1.2.40.0.34.1", "other"), ownXon), evds, "1.2.3.4"));

		// With only xdsConsumerName set, the EVDS executor ends in onFailure without sending a
		// query.
		ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor = executor(new EvdsStatusExecutorCreator());
		HashMap<String, String> properties = new HashMap<>();
		properties.put("xdsConsumerName", "elga");
		Result<HashMap<String, Boolean>> incomplete = new Result<>();
		executor.execute(patient(), properties, incomplete);
		assertNotNull(incomplete.failure);
		assertTrue(requests.isEmpty(), "no query without documentStatus and eventCode");
	}

	/**
	 * Of three returned documents, only the one with a matching status and the configured result
	 * scheme contributes its event code. The deprecated one and the one with another scheme are
	 * left out.
	 */
	@Test
	void bppcPolicyExecutorCollectsThePolicyCodesOfTheMatchingConsents() {
		ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor = executor(new Nuf6BppcPolicyStatusExecutorCreator());
		DocumentClientDto optIn = document(code("optIn", "1.2.40.0.34.5"), "x");
		optIn.setDocStatus("approved");
		DocumentClientDto deprecated = document(code("optOut", "1.2.40.0.34.5"), "x");
		deprecated.setDocStatus("deprecated");
		DocumentClientDto otherScheme = document(code("other", "9.9"), "x");
		otherScheme.setDocStatus("approved");
		server.put("queryPatientContent", rq -> queryAnswer(optIn, deprecated, otherScheme));
		HashMap<String, String> properties = new HashMap<>();
		// The configured status "Approved" accepts the document whose status is "approved", so the
		// two do not have to agree in case.
		properties.put("documentStatus", "Approved");
		properties.put("resultEventCodeScheme", "1.2.40.0.34.5");
		Result<HashMap<String, Boolean>> result = new Result<>();

		executor.execute(patient(), properties, result);

		// The map holds only the matching document's event code, "optIn"; nothing from the other
		// two documents appears.
		assertEquals(Map.of("optIn", true), result.value);
	}
}
