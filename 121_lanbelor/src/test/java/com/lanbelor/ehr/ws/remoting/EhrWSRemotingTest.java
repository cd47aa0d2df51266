/*
 * Runs the web app's SOAP operations end to end over HTTP through EhrWsClient, with the external
 * servers of the configuration (STS, PIX/PDQ, XDS registry, RFD forms, TRS with its GDA index,
 * WADO) answered by local servers on free ports. The @BeforeAll method builds this setup once into
 * static fields that later tests read directly: the PIX/PDQ server is fed patients, and the
 * registry and the forms server are checked for what they received. Each test gets a state id by
 * logging a user in, and EhrWsClient.in puts that id on each request so it runs in that user's
 * session. Faults are checked by their SOAP reason text, either exactly or by substring.
 */
package com.lanbelor.ehr.ws.remoting;

import static com.lanbelor.ehr.ws.remoting.EhrWsClient.in;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.archive.data.ImageMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuSimpleRq;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderType;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.ws.base.data.EhrWsEmptyReq;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.rfd.standin.RfdFormManagerStandIn;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.trs.TrsHost;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * EhrWSRemoting as the started web app publishes it (at the address of its web.xml), called over SOAP by a client that
 * logs in with an identity assertion of the STS stand-in: its operations run as the logged-in user of the session its
 * state id names, with the plugins of the shipped cs/EhrBase.xml and the stand-ins of the outside servers (on free ports
 * in place of the configured ones).
 */
class EhrWSRemotingTest {

	/**
	 * The single client of the class, set in start; EhrWsClient.start returns the same cached
	 * instance on later calls, so the web app is started only once per JVM.
	 */
	private static EhrWsClient ws;
	/**
	 * Kept so findsPatientsAndRegistersNewOnes can POST patient feeds to its URL directly, without
	 * going through the web app.
	 */
	private static V3ManagerStandIn pixPdq;
	/**
	 * Its documents map, keyed by document unique id, is read to check what the submit operation
	 * actually delivered.
	 */
	private static XdsRegistryStandIn registry;
	/**
	 * Its submitted and archived lists are read to check the bodies that submitForm and
	 * archiveForm delivered.
	 */
	private static RfdFormManagerStandIn forms;
	/**
	 * Receives each configured address paired with the local URL that takes its place; deploy is
	 * called last in start, after every pair is registered, and close is called in stop.
	 */
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		// Comes first because EhrWsClient.start ensures the STS key store and starts the web app
		// before anything is configured.
		ws = EhrWsClient.start();
		cfg = new EhrBaseTestCfg();
		// Port 0 lets the server pick a free port, and url() then carries that real port, which is
		// paired with the configured 8097 address.
		STSStandIn sts = new STSStandIn(0);
		cfg.standIn(sts, "http://localhost:8097/sts", sts.url());
		pixPdq = new V3ManagerStandIn(0);
		cfg.standIn(pixPdq, "http://localhost:8095/pixpdq", pixPdq.url());
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		forms = new RfdFormManagerStandIn(0);
		cfg.standIn(forms, "http://localhost:8146/rfd/", forms.url("/rfd/"));
		// GdaIndexStandIns.publish takes a concrete port, so a free one is found by binding a
		// ServerSocket to port 0 and reading its port.
		int gdaPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// The try-with-resources closes the socket right after reading, so the port is
			// released again for publish.
			gdaPort = socket.getLocalPort();
		}
		Endpoint gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), gdaPort);
		// Hands the endpoint's stop method to cfg; nothing else in this class stops the endpoint.
		cfg.start(gdaIndex::stop);
		// The TRS host keeps its data in a fresh temporary directory and gets the GDA index
		// address built from the port found above plus /gdaiws, which is why that port is found
		// first.
		TrsHost trs = new TrsHost(Files.createTempDirectory("trs"), "http://127.0.0.1:" + gdaPort + "/gdaiws");
		cfg.standIn(trs, "http://localhost:8120/TRS", trs.url());
		// the folder of the DICOM moves, the PACS's WADO service the web app's mock
		System.setProperty("consultation", Files.createTempDirectory("consultation").toString());
		// The /wado URL of the web app's own test server replaces the configured WADO address, and
		// deploy is chained last so every replacement above is already registered.
		cfg.replace("http://localhost:8080/wado", WebAppTestServer.start().url("/wado")).deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		// The only teardown step, so everything to be shut down must have been handed to cfg in
		// start.
		cfg.close();
	}

	@Test
	void logsInWithTheStsAssertionAndATamperedOneIsRefused() throws Exception {
		// Each row is user name, password and role for the STS request; the loop runs the whole
		// login, tamper and logout sequence once per user.
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor" }, { "MaxMuster", "max-secret", "Nurse" } }) {
			String assertion = ws.assertion(user[0], user[1], user[2]);
			// The state id of the new session, carried by every later request of this user in the
			// loop.
			String id = ws.call("loginIdentityAssertion", new IdentityAssertionLoginRequest(assertion), SpiritUserResponse.class).getStateID();

			// The example request logged-in-user.xml with its STATE_ID placeholder replaced by the
			// new id; uid and loginRole must match what the assertion was issued for.
			Document me = ws.example("logged-in-user.xml", "STATE_ID", id);
			assertEquals(user[0], EhrWsClient.value(me, "uid"));
			assertEquals(user[2], EhrWsClient.value(me, "loginRole"));

			// Decodes the base64 assertion, swaps the role element's text for Admin (e.g. >Doctor<
			// becomes >Admin<) and encodes it again, so the login gets an assertion that is no
			// longer what the STS issued.
			String tampered = Base64.getEncoder().encodeToString(EhrWsClient.text(assertion).replace(">" + user[2] + "<", ">Admin<").getBytes(StandardCharsets.UTF_8));
			assertEquals("Assertion processing failed!", ws.fault("loginIdentityAssertion", new IdentityAssertionLoginRequest(tampered)));

			// The logout answer itself is not checked; the proof is that the same state id
			// afterwards gets a fault from getLoggedInUser.
			ws.post(EhrWsClient.envelope("usrLogout", in(id, new EhrWsEmptyReq())));
			// Any fault reason passes here; only a normal answer, for which fault returns null,
			// fails the test.
			assertNotEquals(null, ws.fault("getLoggedInUser", in(id, new EhrWsEmptyReq())));
		}
	}

	@Test
	void answersWhatTheLoggedInUsersRoleAllows() throws Exception {
		// the roles of cs/SpiritHealthPortalRoles.xml: the Doctor may write patients and read documents, the Admin use the audit viewer
		for (String[] user : new String[][] { { "JaneDoe", "jane-secret", "Doctor", "true" }, { "MaxMuster", "max-secret", "Admin", "false" } }) {
			// The fourth column says whether the row's role is Doctor; the Admin row expects each
			// answer inverted.
			boolean doctor = Boolean.parseBoolean(user[3]);
			String id = ws.login(user[0], user[1], user[2]);

			// hasAccess must equal the Doctor flag as text, e.g. "true" for the first row and
			// "false" for the second.
			assertEquals(String.valueOf(doctor), EhrWsClient.value(ws.example("has-access.xml", "STATE_ID", id), "hasAccess"));
			SpiritAuthorizationMultiRequest several = in(id, new SpiritAuthorizationMultiRequest());
			several.getRequests().addAll(List.of(new SpiritAuthorizationRequest("read", "document"), new SpiritAuthorizationRequest("enabled", "ModuleAuditViewer")));
			// Answers come back in request order, so the list is compared position by position:
			// read document, then the audit viewer module.
			List<SpiritAuthorizationResponse> answers = ws.call("hasMultiAccessTo", several, SpiritAuthorizationMultiResponse.class).getResponses();
			// For the Doctor this is [true, false] and for the Admin [false, true].
			assertEquals(List.of(doctor, !doctor), answers.stream().map(SpiritAuthorizationResponse::isHasAccess).toList());
		}
		// The request is built without in(...), so it carries no state id and is refused with this
		// reason.
		assertEquals("MISSING_STATEID_IN_REQUEST", ws.fault("hasAccessTo", new SpiritAuthorizationRequest("read", "patient")));
	}

	/**
	 * Builds a patient with only names and a birthdate set, the birthdate as an eight-digit string
	 * such as 19900303; ids are added by the caller when needed.
	 */
	private static EhrPatientClientDto patient(String family, String given, String birthdate) {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName(family);
		patient.setGivenName(given);
		patient.setBirthdate(birthdate);
		return patient;
	}

	@Test
	void findsPatientsAndRegistersNewOnes() throws Exception {
		String id = ws.login("JaneDoe", "jane-secret", "Doctor");
		// the PIX/PDQ server knows two patients, fed as 050's README example feeds it
		String feed = Files.readString(Path.of("050_lanbelor/example/pix-link.xml")).replace("root=\"1.2.3.4\"", "root=\"1.2.3.4.1\"");
		// Each row gives family name, given name and patient id, substituted into the feed for the
		// texts Muster, Max and "4800".
		for (String[] known : new String[][] { { "Muster", "Max", "4800" }, { "Steiner", "Paul", "4801" } }) {
			// The feed goes straight to the PIX/PDQ server, not through the web app, and its
			// answer is not checked.
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(pixPdq.url())).header("Content-Type", "application/soap+xml")
					.POST(HttpRequest.BodyPublishers.ofString(feed.replace("Muster", known[0]).replace("Max", known[1]).replace("\"4800\"", "\"" + known[2] + "\""))).build(),
					HttpResponse.BodyHandlers.ofString());

			// query-patients.xml searches by the family name Muster, replaced by the row's;
			// exactly one responseData element means exactly one match, e.g. Steiner finds only
			// Paul.
			Document found = ws.example("query-patients.xml", "STATE_ID", id, "Muster", known[0]);
			assertEquals(1, found.getElementsByTagNameNS("*", "responseData").getLength());
			assertEquals(known[1], EhrWsClient.value(found, "givenName"));
		}

		// a new patient gets a local id, and is registered with it at the PIX manager (the host's PIX client of the ADT source)
		List<EhrPIDClientDto> local = ws.call("createLocalPID", in(id, new EhrWsEmptyReq()), EhrPatIdRsp.class).getResponseData();
		// The new patient takes the local ids createLocalPID returned; without them insertPatient
		// is refused, as the last assertion shows.
		EhrPatientClientDto berger = patient("Berger", "Eva", "19900303");
		berger.setPid(new ArrayList<EhrPIDClientDto>(local));
		ws.call("insertPatient", in(id, new EhrPatientRq(berger)), EhrPatientRsp.class);
		// Looks the first local id up in the 1.2.3.4.1 ISO domain through the host's own PIX
		// client; the id is the failure message.
		assertTrue(adtSourcePix().queryForIdentfiers(new PatIdImpl(local.get(0).getPatientID() + "^^^&1.2.3.4.1&ISO"), (String[]) null, new STLSoapSysOut(), null)
				.patientExists(), local.get(0).getPatientID());

		// A patient that carries no local PID is refused with this reason.
		assertEquals("NO_LOCAL_PID_FOUND", ws.fault("insertPatient", in(id, new EhrPatientRq(patient("Gruber", "Lena", "19850505")))));
	}

	/** The PIX client of the ADT source plugin (the host's). */
	private static PixV3ClientResource adtSourcePix() throws Exception {
		// Filled by findObjects with every PixV3ClientResource found under the EhrBase service.
		List<PixV3ClientResource> pix = new ArrayList<PixV3ClientResource>();
		((COB) EhrApplication.getInstance().getEhrBaseService()).findObjects(new COBIteratorFilterClass(PixV3ClientResource.class), pix, true);
		// More than one plugin may own a PIX client; the one whose parent key is AdtSourceEBP is
		// picked, and get throws NoSuchElementException if there is none.
		return pix.stream().filter(p -> "AdtSourceEBP".equals(p.getParent().getKey())).findFirst().get();
	}

	@Test
	void createsDescribesAndRendersDocumentsOfTwoTypes() throws Exception {
		String id = ws.login("JaneDoe", "jane-secret", "Doctor");
		// Each row is the CDA type, the title the document must contain and its type code, e.g.
		// XDSMS_DS gives Discharge summary with 18842-5.
		for (String[] type : new String[][] { { "XDSMS_DS", "Discharge summary", "18842-5" }, { "PatientSummary", "Patient summary", "60591-5" } }) {
			// create-cda.xml names type XDSMS_DS, replaced by the row's type; its cda element
			// holds base64 that decodes to the document bytes.
			byte[] cda = Base64.getDecoder().decode(EhrWsClient.value(ws.example("create-cda.xml", "STATE_ID", id, "XDSMS_DS", type[0]), "cda"));
			String xml = new String(cda, StandardCharsets.UTF_8);
			// the logged-in user is its author
			assertTrue(xml.contains(type[1]) && xml.contains("\"" + type[2] + "\"") && xml.contains("JaneDoe"), xml);

			// Only the CDA and the facility code 22232009 are passed; the name and type code
			// checked below must match the CDA's own.
			CdaMetadataCreationRq metadata = in(id, new CdaMetadataCreationRq(cda, null, "22232009", null, null, null, null, null));
			DocumentClientDto document = ws.call("createCdaMetadata", metadata, CdaMetadataCreationRsp.class).getSrcSubmission().getDocuments().get(0);
			assertEquals(type[1], document.getName());
			assertEquals(type[2], document.getTypeCode().getNodeRepresentation());

			// Renders the same CDA to HTML under the row's type code; the answer's mime type is
			// the failure message.
			CdaRenderRsp html = ws.call("transformCda", in(id, new CdaRenderRq(cda, null, type[2], CdaRenderType.HTML)), CdaRenderRsp.class);
			assertTrue(new String(html.getTransformedCda(), StandardCharsets.UTF_8).contains(type[1]), html.getMimeType());
		}
		// A type that no CdaSet of the configuration holds is refused by createCDA with this
		// reason.
		CdaCreationRq unknown = in(id, new CdaCreationRq());
		unknown.setCdaType("XDSMS_XX");
		assertEquals("No CdaSet found in configuration for CDA type 'XDSMS_XX'.", ws.fault("createCDA", unknown));
	}

	/** A document of the type that the CDA plugin creates for the patient of the XDS source tests, in the submission of its XDS metadata. */
	private static SourceSubmissionClientDto submission(String id, String cdaType) throws Exception {
		// Creates the CDA through createCDA for the patient of XdsSourceTestData, then asks
		// createCdaMetadata for its XDS metadata with facility code 22232009.
		CdaCreationRq rq = in(id, new CdaCreationRq());
		rq.setCdaType(cdaType);
		rq.setPatient(XdsSourceTestData.patient());
		byte[] cda = ws.call("createCDA", rq, CdaCreationRsp.class).getCda();
		SourceSubmissionClientDto submission = ws.call("createCdaMetadata", in(id, new CdaMetadataCreationRq(cda, null, "22232009", null, null, null, null, null)),
				CdaMetadataCreationRsp.class).getSrcSubmission();
		// Puts the CDA bytes on the first document, which submit sends and
		// findsAndRetrievesThePatientsDocuments later compares with the retrieved bytes.
		submission.getDocuments().get(0).setBytes(cda);
		return submission;
	}

	@Test
	void submitsTheUsersDocumentsToTheRegistry() throws Exception {
		String id = ws.login("JaneDoe", "jane-secret", "Doctor");
		for (String[] type : new String[][] { { "XDSMS_DS", "18842-5" }, { "PatientSummary", "60591-5" } }) {
			SourceSubmissionClientDto submission = submission(id, type[0]);
			// Taken before submitting so the registry's documents map can be looked up by it
			// afterwards.
			String uniqueId = submission.getDocuments().get(0).getUniqueId();

			XdsSrcSubmitRsp rsp = ws.call("submit", in(id, new XdsSrcSubmitReq(XdsSourceTestData.patient(), submission)), XdsSrcSubmitRsp.class);
			// The answer names the patient's XDS id, X4711 in the 1.2.3.4.2 ISO domain.
			assertEquals("X4711^^^&1.2.3.4.2&ISO", rsp.getXdsPatientID());
			// The registry must hold a document under that unique id whose bytes contain the row's
			// type code.
			assertTrue(new String(registry.documents.get(uniqueId), StandardCharsets.UTF_8).contains(type[1]), uniqueId);
		}
		SourceSubmissionClientDto empty = submission(id, "XDSMS_DS");
		// Clearing the document list of an otherwise valid submission leaves only the
		// empty-submission case to be refused.
		empty.getDocuments().clear();
		// Matched by substring, since the reason may carry more text around the code.
		assertTrue(ws.fault("submit", in(id, new XdsSrcSubmitReq(XdsSourceTestData.patient(), empty))).contains("NO_DOCS_IN_SRCSUBMISSION"));
	}

	@Test
	void findsAndRetrievesThePatientsDocuments() throws Exception {
		// Logged in as the second user, this time in the Doctor role.
		String id = ws.login("MaxMuster", "max-secret", "Doctor");
		// Unique id to CDA bytes of each document submitted here, used both to filter the query
		// and to compare the retrievals.
		Map<String, byte[]> submitted = new HashMap<String, byte[]>();
		for (String type : new String[] { "XDSMS_DS", "PatientSummary" }) {
			SourceSubmissionClientDto submission = submission(id, type);
			ws.call("submit", in(id, new XdsSrcSubmitReq(XdsSourceTestData.patient(), submission)), XdsSrcSubmitRsp.class);
			submitted.put(submission.getDocuments().get(0).getUniqueId(), submission.getDocuments().get(0).getBytes());
		}

		// all documents of the patient's XDS id
		EhrXdsQGetAllRq all = in(id, new EhrXdsQGetAllRq(XdsSourceTestData.patient().getPid(), null));
		// The query may also return documents of this patient submitted by other tests, so only
		// those submitted here are kept and exactly two must remain.
		List<DocumentClientDto> documents = ws.call("queryPatientContent", all, EhrXdsQRsp.class).getResponseData().getDocuments().stream()
				.filter(d -> submitted.containsKey(d.getUniqueId())).toList();
		assertEquals(2, documents.size());
		for (DocumentClientDto document : documents) {
			// Each retrieved document must equal byte for byte what was submitted under its unique
			// id.
			EhrXdsRetrRsp retrieved = ws.call("retrieveDocument", in(id, new EhrXdsRetrReq(document)), EhrXdsRetrRsp.class);
			assertArrayEquals(submitted.get(document.getUniqueId()), retrieved.getDocument(), document.getUniqueId());
		}
		EhrXdsQGetAllRq unknown = in(id, new EhrXdsQGetAllRq(XdsSourceTestData.patient().getPid(), null));
		// A consumer name the configuration does not hold must end in a fault of any reason.
		unknown.setXdsConsumer("unknown");
		assertNotEquals(null, ws.fault("queryPatientContent", unknown));
	}

	/**
	 * Pairs consecutive arguments as key and value; the loop needs i + 1 in range, so an odd last
	 * argument is dropped, e.g. (a, 1, b) adds only a=1.
	 */
	private static SessionPropRq properties(String... keyValue) {
		SessionPropRq rq = new SessionPropRq();
		for (int i = 0; i + 1 < keyValue.length; i += 2)
			rq.getListPropsDefinedAddSet().add(new SessionProperty(keyValue[i], keyValue[i + 1]));
		return rq;
	}

	@Test
	void keepsPropertiesAndDataOfEachUsersSession() throws Exception {
		String jane = ws.login("JaneDoe", "jane-secret", "Doctor");
		String max = ws.login("MaxMuster", "max-secret", "Nurse");
		for (String id : new String[] { jane, max }) {
			// Both sessions get the same flag and a searcher id equal to their own state id, so
			// each session's values can be told apart.
			ws.call("setSessionProperties", in(id, properties("BOOL_useHL7v3Style", "true", "stlSearcherID", id)), SessionPropRsp.class);
			// Each session stores its own bytes under the same key notes in memory, so a shared
			// store would show up as a clash.
			ws.call("storeSessionData", in(id, new SDSStoreWsRq(("data of " + id).getBytes(StandardCharsets.UTF_8), new SDSMemBehavior(), "notes")), SDSStoreRsp.class);
		}
		for (String id : new String[] { jane, max }) {
			// The property list's toString is expected in the order set, e.g.
			// [BOOL_useHL7v3Style=true, stlSearcherID=<state id>].
			assertEquals("[BOOL_useHL7v3Style=true, stlSearcherID=" + id + "]",
					ws.call("listSessionProperties", in(id, new SessionPropRq()), SessionPropRsp.class).getListProps().toString());
			// removeSessionProperties answers the properties left after the removal.
			assertEquals("[stlSearcherID=" + id + "]",
					ws.call("removeSessionProperties", in(id, properties("BOOL_useHL7v3Style", "true")), SessionPropRsp.class).getListProps().toString());
			// Each session must read back only its own data under the shared key.
			assertEquals("data of " + id, new String(ws.call("readSessionData", in(id, new SDSReadWsRq("notes")), SDSReadWsRsp.class).getStoreObj(), StandardCharsets.UTF_8));
		}
		// Asks the XDS code system for its class and type code sets; the answer must list them in
		// that order, as keys.get(0) and keys.get(1) assume.
		SchemeSetRsp codes = ws.call("getSchemeSet", in(jane, new SchemeSetRq(CSDefinition.XdsCodes, new SchemeSetDefinition[] { SchemeSetDefinition.ClassCodes, SchemeSetDefinition.TypeCodes })), SchemeSetRsp.class);
		// Each set is a COB whose child keys are the codes it holds.
		List<List<String>> keys = codes.getSchemeSet().stream().map(set -> ((COB) set).getChilds().stream().map(COB::getKey).toList()).toList();
		assertTrue(keys.get(0).contains("11502-2") && keys.get(1).contains("18842-5"), keys.toString());
		// Storing again under a key the session already holds fails; the second user's session
		// stored notes above.
		String again = ws.fault("storeSessionData", in(max, new SDSStoreWsRq(new byte[1], new SDSMemBehavior(), "notes")));
		assertTrue(again.contains("already exists 'notes'"), again);
		assertTrue(ws.call("removeSessionData", in(jane, new SDSRemoveWsRq("notes")), SDSRemoveRsp.class).isRemoved());
		// After removal, reading the key answers null rather than a fault.
		assertEquals(null, ws.call("readSessionData", in(jane, new SDSReadWsRq("notes")), SDSReadWsRsp.class).getStoreObj());
	}

	@Test
	void retrievesSubmitsAndArchivesFormsAndMovesStudies() throws Exception {
		String id = ws.login("JaneDoe", "jane-secret", "Doctor");
		// Each form id must exist as the resource forms/<id>.xml next to RfdFormManagerStandIn.
		for (String form : new String[] { "vitals", "referral" }) {
			RetrieveFormRq retrieve = in(id, new RetrieveFormRq());
			retrieve.setFormID(form);
			// With an encoded response, the form bytes returned are compared byte for byte with
			// the shipped resource.
			retrieve.setEncodedResponse(true);
			try (InputStream shipped = RfdFormManagerStandIn.class.getResourceAsStream("forms/" + form + ".xml")) {
				assertArrayEquals(shipped.readAllBytes(), ws.call("retrieveForm", retrieve, RetrieveFormRsp.class).getForm());
			}
			// A filled form whose note text names its form, so each submission can be recognised
			// on the forms server.
			byte[] filled = ("<form xmlns=\"urn:example:forms\" id=\"" + form + "\"><field name=\"note\">" + form + " of Jane</field></form>").getBytes(StandardCharsets.UTF_8);
			SubmitFormRq submit = in(id, new SubmitFormRq(filled));
			submit.setFormID(form);
			submit.setPatient(XdsSourceTestData.patient());
			// Response codes come back as strings, so "200" is compared as text.
			assertEquals("200", ws.call("submitForm", submit, SubmitFormRsp.class).getResponseCode());
			ArchiveFormRq archive = in(id, new ArchiveFormRq(filled));
			archive.setFormID(form);
			archive.setPatient(XdsSourceTestData.patient());
			assertEquals("200", ws.call("archiveForm", archive, ArchiveFormRsp.class).getResponseCode());
			// The forms server keeps submitted and archived bodies in order, so the last of each
			// must hold this form's note.
			assertTrue(forms.submitted.get(forms.submitted.size() - 1).contains(form + " of Jane") && forms.archived.get(forms.archived.size() - 1).contains(form + " of Jane"));
		}
		RetrieveFormRq unknown = in(id, new RetrieveFormRq());
		unknown.setFormID("F-404");
		unknown.setEncodedResponse(true);
		// An unknown form id is not a fault: retrieveForm answers normally with response code 400.
		assertEquals("400", ws.call("retrieveForm", unknown, RetrieveFormRsp.class).getResponseCode());

		// studies moved from the PACS of the configuration through its WADO service (the web app's mock)
		for (String study : new String[] { "1.2.3", "4.5.6" }) {
			// Each study UID is moved from PACS1 to LOCALPACS at study level, and both moves must
			// answer the same fixed feedback id.
			MoveScuRsp moved = ws.call("dcmMove", in(id, new ImageMoveScuRq("PACS1", "CALLER", "LOCALPACS", "STUDY", new ArrayList<String>(List.of(study)))), MoveScuRsp.class);
			assertEquals("1712840594535_0003", moved.getFeedbackID());
		}
		// a simple move request names no PACS
		assertEquals("Given request does not contain a calledAET!", ws.fault("dcmMoveSimple", in(id, new MoveScuSimpleRq("LOCALPACS", "STUDY", new ArrayList<String>(List.of("1.2.3"))))));
	}

	/** A patient with an id of the community domain of the TRS client (the regional domain). */
	private static EhrPatientClientDto trsPatient(String patientId) {
		// Sets only the id and its domain, 1.2.3.4.3 of type ISO; the TRS operations below find
		// the patient by this id.
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID("1.2.3.4.3");
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(patientId);
		pid.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setPid(new ArrayList<EhrPIDClientDto>(List.of(pid)));
		return patient;
	}

	@Test
	void keepsTheTreatmentContactsOfTheUsersOrganisation() throws Exception {
		String id = ws.login("JaneDoe", "jane-secret", "Doctor");
		// A fresh patient id from nanoTime, so the list holds only the contacts added in this
		// test.
		String patientId = "T" + System.nanoTime();
		String ambulant = ws.call("addContactAmbulant", in(id, new TrsClientAddContactRq(null, new Date(), trsPatient(patientId))), TrsClientAddContactRsp.class)
				.getContactID();
		String admission = ws.call("addContactAdmission", in(id, new TrsClientAddContactRq(null, new Date(), trsPatient(patientId))), TrsClientAddContactRsp.class)
				.getContactID();
		// Only the admission contact is invalidated, so the list must show one ACTIVE and one
		// INVALIDATED contact.
		ws.call("invalidateContact", in(id, new TrsClientInvalidateContactRq(admission)), TrsClientInvalidateContactRsp.class);

		// the contacts of the user's organisation (of its identity assertion) with the patient
		Map<String, String> contacts = new HashMap<String, String>();
		for (TreatmentData contact : ws.call("listContactsGdaAll", in(id, new TrsClientListContactsRq(trsPatient(patientId), -1)), TrsClientListContactsRsp.class)
				.getContacts()) {
			// Every contact must carry the provider OID of the user's organisation.
			assertEquals("urn:oid:1.2.3.4.1", contact.getProviderOid());
			// Keyed by contact id and valued as type and status, e.g. K102 ACTIVE for the ambulant
			// contact.
			contacts.put(contact.getID(), contact.getType() + " " + contact.getStatus());
		}
		// Map equality also rules out any contact beyond the two added.
		assertEquals(Map.of(ambulant, "K102 ACTIVE", admission, "K101 INVALIDATED"), contacts);
		// The admission was added later but is invalidated, so the ambulant contact is the last
		// active one.
		assertEquals(ambulant, ws.call("getLastActiveContact", in(id, new TrsClientGetLastActiveContactRq(trsPatient(patientId), -1)),
				TrsClientGetLastActiveContactRsp.class).getTRContact().getID());
		// the contacts of the patient need an assertion about the patient, which the identity assertion is not
		assertTrue(ws.fault("listContacts", in(id, new TrsClientListContactsRq(trsPatient(patientId), -1))).contains("Invalid Security Token"));
	}
}
