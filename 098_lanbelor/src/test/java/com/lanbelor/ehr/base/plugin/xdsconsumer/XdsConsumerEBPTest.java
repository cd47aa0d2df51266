package com.lanbelor.ehr.base.plugin.xdsconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XDS consumer plugin as the web app runs it (found by its PluginCfg.xml, configured by the
 * XdsConsumerEBP, PixConsumerEBP and Communities elements of the EhrBase configuration), querying and
 * retrieving at the XDS registry/repository stand-in, for a user of the web app's log-in through its RPC service and
 * the loader servlet, as the screens do, and through its plugin access.
 */
class XdsConsumerEBPTest {

	private static final String XDS_DOMAIN = "1.2.3.4.2";
	private static final String PATIENT = "4711^^^&" + XDS_DOMAIN + "&ISO";

	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static XdsRegistryStandIn registry;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		registry = new XdsRegistryStandIn(0);
		registry.register(entry("urn:uuid:d1", "1.2.3.9.1", "20240101100000") + entry("urn:uuid:d2", "1.2.3.9.2", "20240202100000"));
		registry.documents.put("1.2.3.9.1", "<doc>one</doc>".getBytes(StandardCharsets.UTF_8));
		// the shipped configuration, its registry and repository the stand-in of this test, its PIX manager (123's PIX
		// consumer) the HL7 v3 stand-in, which links the patient's hospital id H1 with its XDS id
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		V3ManagerStandIn pix = new V3ManagerStandIn();
		cfg.standIn(pix, "http://localhost:8095/pixpdq", pix.url());
		PRPAMT201301UV02Patient patient = new PRPAMT201301UV02Patient();
		patient.getId().add(IdentifierCreator.createIdentifier("1.2.3.4.1", "H1", null));
		patient.getId().add(IdentifierCreator.createIdentifier(XDS_DOMAIN, "4711", null));
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(pix.url()));
		feed.recordAddedSend(feed.recordAddedParse(patient, null, null, null));
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** An approved document entry of the patient (from the hospital) in the stand-in's repository 1.2.3.4.5. */
	private static String entry(String id, String uniqueId, String creationTime) {
		return "<rim:ExtrinsicObject xmlns:rim='" + XdsRegistryStandIn.RIM + "' id='" + id + "' mimeType='text/xml'"
				+ " objectType='urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1'>"
				+ slot("creationTime", creationTime) + slot("repositoryUniqueId", "1.2.3.4.5") + slot("size", "14")
				+ slot("sourcePatientId", "H1^^^&amp;1.2.3.4.1&amp;ISO")
				+ "<rim:Name><rim:LocalizedString value='Report " + uniqueId + "'/></rim:Name>"
				+ "<rim:Classification classificationScheme='urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a' classifiedObject='" + id
				+ "' nodeRepresentation='18842-5'>" + slot("codingScheme", "2.16.840.1.113883.6.1") + "</rim:Classification>"
				+ "<rim:Classification classificationScheme='urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d' classifiedObject='" + id
				+ "' nodeRepresentation='urn:ihe:lab:xd-lab:2008'>" + slot("codingScheme", "1.3.6.1.4.1.19376.1.2.3") + "</rim:Classification>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' value='" + PATIENT.replace("&", "&amp;") + "'/>"
				+ "<rim:ExternalIdentifier identificationScheme='urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab' value='" + uniqueId + "'/>"
				+ "</rim:ExtrinsicObject>";
	}

	private static String slot(String name, String value) {
		return "<rim:Slot name='" + name + "'><rim:ValueList><rim:Value>" + value + "</rim:Value></rim:ValueList></rim:Slot>";
	}

	private static XdsConsumerEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		session.setUsr(new PdqUser("1.2.3.org"));
		return (XdsConsumerEBPAccess) session.getPluginAccess(XdsConsumerEBPCreator.PLUGIN_NAME);
	}

	private static ArrayList<EhrPIDClientDto> pids(String... idAndDomain) {
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		for (int i = 0; i < idAndDomain.length; i += 2) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(idAndDomain[i]);
			EhrDomainClientDto dom = new EhrDomainClientDto();
			dom.setAuthUniversalID(idAndDomain[i + 1]);
			dom.setAuthUniversalIDType("ISO");
			pid.setDomain(dom);
			pids.add(pid);
		}
		return pids;
	}

	private static List<DocumentClientDto> documents(EhrXdsQRsp rsp) {
		List<DocumentClientDto> docs = new ArrayList<DocumentClientDto>(rsp.getResponseData().getDocuments());
		docs.sort(Comparator.comparing(DocumentClientDto::getUniqueId));
		return docs;
	}

	@Test
	void loggedInUserQueriesAllDocumentsOfThePatientsXdsIdAndRetrievesThem() throws Exception {
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");

		// no query arguments: GetAll for the patient's id in the XDS domain, which the PIX consumer finds for the hospital id
		EhrXdsQRsp rsp = (EhrXdsQRsp) web.call(user, EhrRS_XdsConsumer.class, "queryPatientContent", new EhrXdsQArgsReq(pids("H1", "1.2.3.4.1"), null));
		List<DocumentClientDto> docs = documents(rsp);
		assertEquals(2, docs.size(), String.valueOf(rsp.getResponseDetail().getListError()));
		assertEquals("1.2.3.9.1", docs.get(0).getUniqueId());
		assertEquals("1.2.3.4.5", docs.get(0).getRepositoryUniqueId());
		assertEquals(PATIENT, docs.get(0).getPatientId());
		// a CDA document (its format code's classification in the shipped value set)
		assertEquals(1, docs.get(0).getDocHandlingType());

		// the documents from the repository of the local community, as the screen loads them; the repository does not
		// hold the second one
		assertEquals("<doc>one</doc>", retrieve(user, docs.get(0)).body());
		assertEquals(500, retrieve(user, docs.get(1)).statusCode());
		// a pre-loaded document that the session's data store does not hold (any more) fails, not loads empty
		assertEquals(500, user.send(HttpRequest.newBuilder(URI.create(web.url("/spirit/LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=gone"))).build(),
				HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	private static HttpResponse<String> retrieve(HttpClient user, DocumentClientDto doc) throws Exception {
		String query = "Act=xdsRetrieve&repUid=" + doc.getRepositoryUniqueId() + "&uniqueId=" + doc.getUniqueId() + "&xdsPatId="
				+ URLEncoder.encode(doc.getPatientId(), StandardCharsets.UTF_8) + "&mimeType=text/xml";
		return user.send(HttpRequest.newBuilder(URI.create(web.url("/spirit/LoaderServlet?" + query))).build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void findsTheDocumentsOfThePatient() throws Exception {
		XdsQArgsDocument args = new XdsQArgsDocument();
		EhrXdsQRsp rsp = plugin("xds-s2").queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), args), null, new STLSoapSysOut());

		assertEquals(2, documents(rsp).size(), String.valueOf(rsp.getResponseDetail().getListError()));
		// the loader link names the file in its path (creation day, title, extension of the MIME type), a space as a space
		assertTrue(documents(rsp).get(0).getLoaderUri().startsWith("LoaderServlet/01-01-2024.Report%201.2.3.9.1.xml?"), documents(rsp).get(0).getLoaderUri());
		// FindDocuments of the patient's XDS id, approved and deprecated entries
		String query = registry.requests.get(registry.requests.size() - 1).getTextContent();
		assertTrue(query.contains(PATIENT), query);

		// a document by its unique id, asked for in the community the arguments name
		XdsQArgsDocumentByUid byUid = new XdsQArgsDocumentByUid();
		byUid.setUniqueIds(new String[] { "1.2.3.9.1" });
		byUid.setHomeCommunityID("urn:oid:2.16.99.1");
		rsp = plugin("xds-s5").queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), byUid), null, new STLSoapSysOut());
		assertEquals(1, documents(rsp).size(), String.valueOf(rsp.getResponseDetail().getListError()));
		assertEquals("urn:oid:2.16.99.1", ((org.w3c.dom.Element) registry.requests.get(registry.requests.size() - 1)
				.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "AdhocQuery").item(0)).getAttribute("home"));
		// an empty list of entry UUIDs asks by the unique ids
		byUid.setUuids(new String[0]);
		rsp = plugin("xds-s6").queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), byUid), null, new STLSoapSysOut());
		assertEquals(1, documents(rsp).size(), String.valueOf(rsp.getResponseDetail().getListError()));
	}

	@Test
	void theDocumentsWithTheirHistoryHoldTheDeprecatedEntries() throws Exception {
		registry.objects.get("urn:uuid:d2").setAttribute("status", XdsRegistryStandIn.DEPRECATED);
		try {
			// the approved documents with their submission sets and folders, the history (on by default) asked for too
			XdsQArgsDocumentReturnAll args = new XdsQArgsDocumentReturnAll();
			args.setDocumentStatus(new String[] { XdsRegistryStandIn.APPROVED });
			EhrXdsQRsp rsp = plugin("xds-s7").queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), args), null, new STLSoapSysOut());
			assertEquals(2, documents(rsp).size(), String.valueOf(rsp.getResponseDetail().getListError()));
		} finally {
			registry.objects.get("urn:uuid:d2").setAttribute("status", XdsRegistryStandIn.APPROVED);
		}
	}

	@Test
	void aDocumentTheRepositoryDoesNotHoldFailsItsRetrieveAndAnUnknownConsumerFailsTheQuery() throws Exception {
		XdsConsumerEBPAccess plugin = plugin("xds-s3");
		List<DocumentClientDto> docs = documents(plugin.queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), null), null, new STLSoapSysOut()));

		assertThrows(EhrException.class, () -> plugin.retrieveDocument(new EhrXdsRetrReq(docs.get(1)), new EhrXdsRetrieveListener() {
			public void loadDocument(InputStream docStream) {
			}

			public void loadImage(InputStream imageStream, String mimeType) {
			}
		}, null, new STLSoapSysOut()));

		EhrXdsQArgsReq other = new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), null);
		other.setXdsConsumer("unknown");
		assertThrows(EhrException.class, () -> plugin.queryPatientContent(other, null, new STLSoapSysOut()));
	}

	@Test
	void anEncryptedDocumentIsKeptInTheDataStoreForItsDecryption() throws Exception {
		XdsConsumerEBPAccess plugin = plugin("xds-s8");
		DocumentClientDto doc = documents(plugin.queryPatientContent(new EhrXdsQArgsReq(pids("4711", XDS_DOMAIN), null), null, new STLSoapSysOut())).get(1);
		registry.documents.put("1.2.3.9.2", new DENEncryption().encrypt("<kos/>".getBytes(StandardCharsets.UTF_8), new byte[16], "key".getBytes(StandardCharsets.UTF_8)));
		try {
			EhrXdsIRetrRsp rsp = plugin.retrieveXdsIData(new EhrXdsRetrReq(doc), null, new STLSoapSysOut());
			assertTrue(rsp.isEncrypted());
			assertNotNull(rsp.getStoreID());
			// as a report too
			assertTrue(plugin.preRetrieveDocument(new EhrXdsRetrReq(doc), null, new STLSoapSysOut()).isEncrypted());
		} finally {
			registry.documents.remove("1.2.3.9.2");
		}
	}

	@Test
	void queriesTheDocumentsOfAllPatientsAndTheAttestationWorklistNeedsItsStartDate() throws Exception {
		XdsConsumerEBPAccess plugin = plugin("xds-s4");

		// multi-patient query without patient search: one patient per XDS id found, from the document metadata
		XdsQArgsMPQ args = new XdsQArgsMPQ(false);
		args.setCreationDateFrom(new Date(0));
		EhrPatientRsp rsp = plugin.queryMultiplePatientContent(new EhrXdsQArgsReq(args), null, new STLSoapSysOut());
		List<EhrPatientClientDto> patients = rsp.getResponseData();
		assertEquals(1, patients.size());
		assertEquals(2, patients.get(0).getPatientContent().getDocuments().size());

		assertThrows(EhrException.class, () -> plugin.queryAttestionWorklist(new EhrXdsQArgsReq(new XdsQArgsMPQ(false)), null, new STLSoapSysOut()));
	}
}
