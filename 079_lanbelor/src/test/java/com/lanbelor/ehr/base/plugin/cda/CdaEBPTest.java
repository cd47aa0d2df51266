/*
 * Exercises the CDA plugin inside a web app test server that is started once for the class. Calls
 * go through its RPC service for a logged-in HTTP session and through the plugin access that other
 * plugins use. Helpers build a fixed patient, medication sections from ATC codes and creation
 * requests. Returned bytes are parsed into a CdaConverter so that template IDs, type codes,
 * sections and authors can be asserted. Every call of rpc() or plugin() logs in again before it
 * returns.
 */
package com.lanbelor.ehr.base.plugin.cda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaEppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server.EhrRS_CdaImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The CDA plugin as the web app runs it (found by its PluginCfg.xml, configured by the CdaEBP element of
 * cs/EhrBase.xml), for a user logged in through the web app's log-in (095's JWT log-in at
 * /rest/SamlAssertionLogin/login): through its RPC service for that HTTP session and, for the calls other
 * plugins make, its plugin access.
 */
class CdaEBPTest {

	/**
	 * Shared by all tests and set once in start(), before any test runs.
	 */
	private static WebAppTestServer app;

	@BeforeAll
	static void start() throws Exception {
		app = WebAppTestServer.start();
	}

	/**
	 * Logs in through the web app as a user with the role Doctor and returns the session key,
	 * which both the RPC service and the EHR session lookup use.
	 */
	private static String logIn() throws Exception {
		return WebAppLogIn.session(app, "AnnaHuber", "Anna Huber", "Doctor");
	}

	private static EhrRS_CdaImpl rpc() throws Exception {
		return WebAppLogIn.rpc(new EhrRS_CdaImpl(), logIn());
	}

	/**
	 * Finds the plugin by name in the logged-in user's EHR session; the cast requires that the
	 * access registered under that name is a CdaEBPAccess.
	 */
	private static CdaEBPAccess plugin() throws Exception {
		return (CdaEBPAccess) EhrApplication.getInstance().getEhrSession(logIn()).getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
	}

	private static EhrPatientClientDto patient() {
		EhrPatientClientDto p = new EhrPatientClientDto();
		// The logical ID uses the caret notation, with domain root 1.2.3.4.2 and type ISO.
		p.setLogicalId("4711^^^&1.2.3.4.2&ISO");
		p.setFamilyName("Muster");
		p.setGivenName("Max");
		p.setSex("M");
		p.setBirthdate("19700101");
		return p;
	}

	/**
	 * Builds a medications section coded 10160-0 in LOINC, with one entry per ATC code, each
	 * product named "Drug " plus its code, so the narrative text can be checked for that name.
	 */
	private static MedicationsSection medications(String... atc) {
		MedicationsSection meds = new MedicationsSection();
		meds.setCode(new ConceptDescriptor("10160-0", "Medications", "2.16.840.1.113883.6.1", "LOINC"));
		meds.setTitle("Medication");
		for (String code : atc) {
			Medication m = new Medication();
			Product product = new Product();
			product.setMedication(new ConceptDescriptor(code, "Drug " + code, "2.16.840.1.113883.6.73", "ATC"));
			m.setMedication(product);
			meds.getEntryList().add(m);
		}
		return meds;
	}

	/**
	 * List.of gives a fixed list, which is empty when no sections are passed, as for the unknown
	 * type below.
	 */
	private static CdaCreationRq request(String type, Section... sections) {
		CdaCreationRq rq = new CdaCreationRq();
		rq.setCdaType(type);
		rq.setPatient(patient());
		rq.setSectionList(List.of(sections));
		return rq;
	}

	private static CdaConverter read(byte[] cda) throws Exception {
		return new CdaConverter(XmlCreator.createDocument(cda));
	}

	/**
	 * True if any template ID of the parsed document has the given root.
	 */
	private static boolean hasTemplate(CdaConverter cda, String root) {
		return cda.getTemplateIds().stream().anyMatch(t -> root.equals(t.getRoot()));
	}

	@Test
	void createsDocumentsOfTheConfiguredTypesAndRefusesAnUnknownType() throws Exception {
		EhrRS_CdaImpl rpc = rpc();

		// Type XDSMS_DS yields a discharge summary with LOINC type code 18842-5, the title and
		// locale checked below, and a narrative built from the entries.
		CdaConverter discharge = read(rpc.createCDA(request("XDSMS_DS", medications("B01AC06"))).getCda());
		assertTrue(hasTemplate(discharge, "1.3.6.1.4.1.19376.1.5.3.1.1.4"));
		assertEquals("Discharge summary", discharge.getTitle());
		assertEquals("18842-5", discharge.getTypeCode());
		assertEquals("de-AT", discharge.getLocale());
		// the logged-in user as author
		assertEquals("AnnaHuber", discharge.getAuthorList().get(0).getPerson().getUid()[0]);
		MedicationsSection meds = (MedicationsSection) discharge.getSectionList().get(0);
		assertEquals("B01AC06", meds.getEntryList().get(0).getMedication().getMedication().getCode());
		assertTrue(meds.getNarrativeText().contains("Drug B01AC06"), meds.getNarrativeText());

		// a type that is no CdaType: a level 3 document with the template ids of its CdaSet
		CdaConverter summary = read(rpc.createCDA(request("PatientSummary", medications("N02BE01"))).getCda());
		assertTrue(hasTemplate(summary, "1.3.6.1.4.1.19376.1.5.3.1.1.2"));
		assertEquals("60591-5", summary.getTypeCode());

		// the author given to the short form of the request
		SpiritUserClientDto author = new SpiritUserClientDto();
		author.setUid(new String[] { "JohnDoe" });
		author.setSurname(new String[] { "Doe" });
		// In the short form the other fields are empty strings or nulls, and the author given
		// replaces the logged-in user as the document's author.
		CdaCreationRq authored = new CdaCreationRq("XDSMS_DS", "", "", "", "", patient(), author, null, null, null, "");
		assertEquals("JohnDoe", read(rpc.createCDA(authored).getCda()).getAuthorList().get(0).getPerson().getUid()[0]);

		// An unknown type is refused with an EhrException whose message names that type.
		EhrException unknown = assertThrows(EhrException.class, () -> rpc.createCDA(request("NoSuchType")));
		assertTrue(String.valueOf(unknown.getMessage()).contains("No CdaSet found in configuration for CDA type 'NoSuchType'"), unknown.getMessage());
	}

	@Test
	void createsBppcAndEppcConsentsOfThePoliciesAndRefusesOneWithout() throws Exception {
		EhrRS_CdaImpl rpc = rpc();
		BPPCPolicy optIn = new BPPCPolicy();
		optIn.setPolicySetId("1.2.3.4.99.1");
		optIn.setDescription("Opt-in to document sharing");

		// Each policy becomes a documentationOf entry whose service event code is the policy set
		// ID, in a document with type code 57016-8.
		CdaConverter consent = read(rpc.createBPPC(new CdaBppcCreationRq(patient(), new ArrayList<>(List.of(optIn)))).getCda());
		assertTrue(hasTemplate(consent, "1.3.6.1.4.1.19376.1.5.3.1.1.7"));
		assertEquals("57016-8", consent.getTypeCode());
		ConceptDescriptor policy = consent.getDocumentationOfList().get(0).getServiceEventCode();
		assertEquals("1.2.3.4.99.1", policy.getCode());
		// the policy code system of the configuration
		assertEquals("1.2.3.4.99", policy.getCodeSystem());

		// A consent with an empty policy list is refused.
		EhrException none = assertThrows(EhrException.class, () -> rpc.createBPPC(new CdaBppcCreationRq(patient(), new ArrayList<>())));
		assertTrue(String.valueOf(none.getMessage()).contains("at least one BPPCPolicy"), none.getMessage());

		// an EPPC consent holds its XACML policy in the consent section (code of the configuration)
		byte[] xacml = "<PolicySet PolicySetId='1.2.3.4.99.1'/>".getBytes(StandardCharsets.UTF_8);
		// The EPPC consent is created through the plugin access rather than the RPC service, and
		// it writes its log to standard output.
		Document eppc = XmlCreator.createDocument(plugin().createEPPC(new CdaEppcCreationRq(patient(), "Opt-in", xacml), new STLSoapSysOut()).getCda());
		Element section = (Element) eppc.getElementsByTagNameNS("urn:hl7-org:v3", "section").item(0);
		assertEquals("57017-6", ((Element) section.getElementsByTagNameNS("urn:hl7-org:v3", "code").item(0)).getAttribute("code"));
		// The XACML bytes are stored Base64-encoded as the text of the section's value element.
		assertEquals(Base64.getEncoder().encodeToString(xacml), section.getElementsByTagNameNS("urn:hl7-org:v3", "value").item(0).getTextContent());
	}

	@Test
	void createsTheXdsMetadataOfADocumentAndRetrievesItForDisplay() throws Exception {
		EhrRS_CdaImpl rpc = rpc();
		byte[] cda = rpc.createCDA(request("XDSMS_DS", medications("B01AC06"))).getCda();

		// The first document of the generated submission takes its unique ID from the CDA's id
		// extension and its name from the CDA's title.
		DocumentClientDto document = (DocumentClientDto) rpc.createCdaMetadata(new CdaMetadataCreationRq(cda, null, "22232009", null, null, null, null, null))
				.getSrcSubmission().getDocuments().get(0);
		assertEquals(read(cda).getId().getExtension(), document.getUniqueId());
		assertEquals("Discharge summary", document.getName());

		// Port 0 lets the system pick a free port; the server returns the CDA bytes at /cda, so
		// retrieveCda can fetch them by URL. Stopping it in finally frees the port even if an
		// assertion fails.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/cda", exchange -> {
			exchange.sendResponseHeaders(200, cda.length);
			exchange.getResponseBody().write(cda);
			exchange.close();
		});
		server.start();
		try {
			CdaRetrieveRsp retrieved = rpc.retrieveCda(new CdaRetrieveRq("http://localhost:" + server.getAddress().getPort() + "/cda"));
			assertEquals("Discharge summary", retrieved.getTitle());
			assertEquals("Muster", retrieved.getPatient().getFamilyName());
			// The retrieved document holds just the one medications section it was created with.
			assertEquals(1, retrieved.getSectionList().size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void createsLabAndLevel1DocumentsAndMergesDocumentsForThePlugins() throws Exception {
		CdaEBPAccess cda = plugin();
		LaboratorySpeciality chemistry = new LaboratorySpeciality();
		chemistry.setCode(new ConceptDescriptor("18719-5", "Chemistry studies", "2.16.840.1.113883.6.1", "LOINC"));
		Observation glucose = new Observation();
		glucose.setObservationType(new ConceptDescriptor("2345-7", "Glucose", "2.16.840.1.113883.6.1", "LOINC"));
		// The value has type PQ, amount 95 and unit mg/dL.
		glucose.getObservationValueList().add(new Value("PQ", "95", "mg/dL"));
		ObservationOrganizer battery = new ObservationOrganizer();
		battery.getObservationList().add(glucose);
		LaboratoryReportItem item = new LaboratoryReportItem();
		item.getObservationOrganizerList().add(battery);
		chemistry.getEntryList().add(item);

		// The lab report gets type code 11502-2, and its first section's narrative is built from
		// the observation names, so it contains Glucose.
		CdaConverter lab = read(cda.createLab(new CdaLabCreationRq(patient(), chemistry), new STLSoapSysOut()).getCda());
		assertEquals("11502-2", lab.getTypeCode());
		assertTrue(lab.getSectionList().get(0).getNarrativeText().contains("Glucose"));

		byte[] pdf = "%PDF-1.4 scanned".getBytes(StandardCharsets.UTF_8);
		// A level 1 document places the given bytes in a non-XML body, with the media type passed
		// in the request.
		CdaConverter level1 = read(cda.createCdaLevel1(new CdaLevel1CreationRq(patient(), new ArrayList<>(), "Scan", pdf, "application/pdf"),
				new STLSoapSysOut()).getCda());
		assertEquals("application/pdf", level1.getNonXmlBody().getObjMultimedia().getMediaType());

		// two summaries with one medication in common: the merged summary holds each medication once
		EhrRS_CdaImpl rpc = rpc();
		ArrayList<byte[]> documents = new ArrayList<>();
		documents.add(rpc.createCDA(request("XDSMS_DS", medications("B01AC06", "N02BE01"))).getCda());
		documents.add(rpc.createCDA(request("XDSMS_DS", medications("N02BE01", "C10AA01"))).getCda());
		CdaConverter merged = read(cda.mergeCDAs(new CdaMergeRq(documents, "", "en"), new STLSoapSysOut()).getCda());
		assertEquals("60591-5", merged.getTypeCode());
		// B01AC06 and N02BE01 merged with N02BE01 and C10AA01 gives 2 + 2 - 1 = 3 entries, and the
		// merged document has type code 60591-5.
		assertEquals(3, ((MedicationsSection) merged.getSectionList().get(0)).getEntryList().size());
	}
}
