package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server.EhrRS_CdaImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server.EhrRS_XdsSourceImpl;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * The RPC services of the XDS source and CDA plugins for a logged-in HTTP session, a patient with a local and an XDS
 * id, and documents of two types to submit: a discharge summary made by the CDA plugin and a PDF lab report; the
 * web app started and the registry/repository stand-in in the deployed configuration for the test classes that
 * extend it.
 */
public abstract class XdsSourceTestData {

	/** The web app, started once per JVM. */
	protected static WebAppTestServer app;
	/** The registry/repository stand-in of the test class. */
	protected static XdsRegistryStandIn registry;
	private static EhrBaseTestCfg cfg;

	/** The registry/repository stand-in on a free port, in the deployed configuration in place of the one on 8096. */
	@BeforeAll
	static void startWithRegistry() throws Exception {
		cfg = new EhrBaseTestCfg();
		registry = new XdsRegistryStandIn(0);
		cfg.standIn(registry, "http://localhost:8096/xds", registry.url());
		app = cfg.webApp();
	}

	/** The configuration as shipped again, the stand-in closed. */
	@AfterAll
	static void closeRegistry() throws Exception {
		cfg.close();
	}

	/** The XDS source plugin's RPC service for the logged-in HTTP session with this id. */
	public static EhrRS_XdsSourceImpl source(String id) throws Exception {
		return WebAppLogIn.rpc(new EhrRS_XdsSourceImpl(), id);
	}

	/** The CDA plugin's RPC service for the logged-in HTTP session with this id. */
	public static EhrRS_CdaImpl cda(String id) throws Exception {
		return WebAppLogIn.rpc(new EhrRS_CdaImpl(), id);
	}

	/** The patient with its local id 4711 (hospital domain) and its XDS id X4711 (XDS affinity domain). */
	public static EhrPatientClientDto patient() {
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
	public static SourceSubmissionClientDto dischargeSummary(EhrRS_CdaImpl cda) throws Exception {
		CdaCreationRq rq = new CdaCreationRq();
		rq.setCdaType("XDSMS_DS");
		rq.setPatient(patient());
		byte[] bytes = cda.createCDA(rq).getCda();
		SourceSubmissionClientDto submission = cda.createCdaMetadata(new CdaMetadataCreationRq(bytes, null, "22232009", null, null, null, null, null))
				.getSrcSubmission();
		submission.getDocuments().get(0).setBytes(bytes);
		return submission;
	}

	/** A lab report uploaded as PDF (unique id given), with the metadata of a CDA of the CDA plugin but its own type. */
	public static DocumentClientDto labReportPdf(EhrRS_CdaImpl cda, String uniqueId) throws Exception {
		DocumentClientDto pdf = (DocumentClientDto) dischargeSummary(cda).getDocuments().get(0);
		pdf.setUniqueId(uniqueId);
		pdf.setName("Laboratory report");
		pdf.setMimeType("application/pdf");
		pdf.getTypeCode().setNodeRepresentation("11502-2");
		pdf.getTypeCode().setValue("Laboratory report");
		pdf.setBytes("%PDF-1.4 lab report".getBytes(StandardCharsets.US_ASCII));
		return pdf;
	}
}
