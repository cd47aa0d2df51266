package com.lanbelor.ehr.base.plugin.xdssource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server.EhrRS_CdaImpl;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server.EhrRS_XdsSourceImpl;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.base.test.ShippedEhrBase;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XDS source plugin as the web app runs it (found by its PluginCfg.xml, configured by the XdsSourceEBP element of
 * cs/EhrBase.xml), for a user logged in through the web app's log-in: documents submitted through its RPC service
 * for that HTTP session to the XDS registry/repository stand-in.
 */
class XdsSourceEBPTest {

	private static WebAppTestServer app;
	private static XdsRegistryStandIn registry;

	@BeforeAll
	static void start() throws Exception {
		app = WebAppTestServer.start();
		registry = new XdsRegistryStandIn(0);
		ShippedEhrBase.deployReplacing("http://localhost:8096/xds", registry.url());
	}

	@AfterAll
	static void stop() throws Exception {
		ShippedEhrBase.restore();
		if (registry != null)
			registry.close();
	}

	private static EhrRS_XdsSourceImpl source(String id) throws Exception {
		return new EhrRS_XdsSourceImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session(id), Map.of("user-agent", "gwt-test")));
			}
		};
	}

	private static EhrRS_CdaImpl cda(String id) throws Exception {
		return new EhrRS_CdaImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session(id), Map.of("user-agent", "gwt-test")));
			}
		};
	}

	/** The patient with its local id 4711 (hospital domain) and its XDS id X4711 (XDS affinity domain). */
	private static EhrPatientClientDto patient() {
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Muster");
		patient.setGivenName("Max");
		patient.setSex("M");
		patient.setBirthdate("19700101");
		patient.addPid(pid("4711", "HOSP", "1.2.3.4.1", true));
		patient.addPid(pid("X4711", "XDS", "1.2.3.4.2", false));
		return patient;
	}

	private static EhrPIDClientDto pid(String id, String namespace, String oid, boolean local) {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthNamespaceID(namespace);
		domain.setAuthUniversalID(oid);
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		pid.setFlagPI();
		if (local)
			pid.setFlagLocalPI();
		return pid;
	}

	/** A discharge summary created by the CDA plugin, in the submission (with its XDS metadata) the CDA plugin gives it. */
	private static SourceSubmissionClientDto dischargeSummary(EhrRS_CdaImpl cda) throws Exception {
		CdaCreationRq rq = new CdaCreationRq();
		rq.setCdaType("XDSMS_DS");
		rq.setPatient(patient());
		byte[] bytes = cda.createCDA(rq).getCda();
		SourceSubmissionClientDto submission = cda.createCdaMetadata(new CdaMetadataCreationRq(bytes, null, "22232009", null, null, null, null, null))
				.getSrcSubmission();
		submission.getDocuments().get(0).setBytes(bytes);
		return submission;
	}


	@Test
	void submitsACdaAndAPdfReportAndRefusesASubmissionWithoutDocuments() throws Exception {
		String id = WebAppLogIn.session(app, "AnnaHuber", "Anna Huber", "Doctor");
		SourceSubmissionClientDto submission = dischargeSummary(cda(id));
		DocumentClientDto discharge = submission.getDocuments().get(0);
		// a lab report uploaded as PDF, with the metadata of another CDA but its own type
		DocumentClientDto pdf = (DocumentClientDto) dischargeSummary(cda(id)).getDocuments().get(0);
		pdf.setUniqueId("1.2.3.4.16.99.1");
		pdf.setName("Laboratory report");
		pdf.setMimeType("application/pdf");
		pdf.getTypeCode().setNodeRepresentation("11502-2");
		pdf.getTypeCode().setValue("Laboratory report");
		pdf.setBytes("%PDF-1.4 lab report".getBytes(StandardCharsets.US_ASCII));

		submission.getDocuments().add(pdf);
		XdsSrcSubmitRsp rsp = source(id).submit(new XdsSrcSubmitReq(patient(), submission));

		assertEquals(2, registry.documents.size());
		assertTrue(new String(registry.documents.get(discharge.getUniqueId()), StandardCharsets.UTF_8).contains("18842-5"));
		assertEquals("%PDF-1.4 lab report", new String(registry.documents.get("1.2.3.4.16.99.1"), StandardCharsets.US_ASCII));
		assertEquals("X4711^^^&1.2.3.4.2&ISO", rsp.getXdsPatientID());
		assertTrue(registry.objects.values().stream().anyMatch(o -> o.getAttribute("mimeType").equals("application/pdf")
				&& o.getElementsByTagNameNS("*", "Classification").getLength() > 0
				&& java.util.stream.IntStream.range(0, o.getElementsByTagNameNS("*", "Classification").getLength())
						.anyMatch(i -> "11502-2".equals(((org.w3c.dom.Element) o.getElementsByTagNameNS("*", "Classification").item(i)).getAttribute("nodeRepresentation")))));

		SourceSubmissionClientDto empty = dischargeSummary(cda(id));
		empty.getDocuments().clear();
		EhrException refused = assertThrows(EhrException.class, () -> source(id).submit(new XdsSrcSubmitReq(patient(), empty)));
		assertTrue(String.valueOf(refused).contains("NO_DOCS_IN_SRCSUBMISSION"), String.valueOf(refused));
	}
}
