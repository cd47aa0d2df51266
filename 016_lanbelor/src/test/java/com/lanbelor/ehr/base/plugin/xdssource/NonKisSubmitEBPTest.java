/*
 * Runs the non-KIS submit plugin inside an application deployed from EhrBaseTestCfg, with a FHIR
 * server started in the static set-up and handed to cfg.standIn along with a configured address
 * and the server's url(). One test writes an upload file, submits a document that refers to it,
 * then checks the stored DocumentReference and Binary and that the file is gone. The other test
 * drives the RPC servlet directly and expects two empty submissions to be refused. Both tests get
 * the plugin through a new EhrPlainSession registered with the shared app, so start must have run
 * before either test.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.uhn.fhir.context.FhirContext;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server.EhrRS_NonKisSubmitImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The non-KIS submit plugin as the web app runs it (found by its PluginCfg.xml, configured by the NonKisSubmitEBP
 * element of cs/EhrBase.xml): an uploaded document sent as a FHIR transaction to the FHIR server stand-in, also through
 * its RPC service.
 */
class NonKisSubmitEBPTest {

	/**
	 * Shared by all tests; set once in start and used by plugin to register each new session.
	 */
	private static EhrApplication app;
	/**
	 * Holds what the plugin posts; the first test reads resources back with all(type) and takes
	 * element 0.
	 */
	private static FhirServerStandIn fhir;
	/**
	 * Kept so that stop can close what start set up.
	 */
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		// Order matters: the server is started before standIn because standIn needs its url(), and
		// deploy comes last so the app is deployed with the changed configuration.
		cfg = new EhrBaseTestCfg();
		fhir = new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir");
		cfg.standIn(fhir, "http://localhost:8117/fhir", fhir.url());
		app = cfg.deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Each call creates a session under the given id and registers it, then casts the plugin
	 * access found by the plugin name; the cast throws ClassCastException if that access is not a
	 * NonKisSubmitEBPAccess.
	 */
	private static NonKisSubmitEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		// The RPC test calls plugin only for this registration and drops the result, so a session
		// exists under "nonkis-rpc", the id its fake request's session also uses.
		app.addEhrSession(session);
		return (NonKisSubmitEBPAccess) session.getPluginAccess(NonKisSubmitEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Copies the documents into an ArrayList, because List.of alone is immutable and rejects null
	 * elements. With no arguments the document list is empty, and the request's patient is null.
	 */
	private static XdsSrcSubmitReq submission(DocumentClientDto... documents) {
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.setDocuments(new ArrayList<DocumentClientDto>(List.of(documents)));
		return new XdsSrcSubmitReq(null, submission);
	}

	@Test
	void anUploadedDocumentIsSentAsDocumentReferenceAndBinary() throws Exception {
		// The file lives in XdsSrcUploadedFiles relative to the working directory, which is
		// created if missing; the document names it only by file name through loaderUri.
		File upload = new File("XdsSrcUploadedFiles", "nonkis-1.txt");
		upload.getParentFile().mkdirs();
		Files.writeString(upload.toPath(), "Befund");
		DocumentClientDto document = new DocumentClientDto();
		document.setLoaderUri(upload.getName());
		document.setMimeType("text/plain");
		CustomSlotClientDto slot = new CustomSlotClientDto();
		slot.setName("befunddatum");
		// The day.month.year value 24.12.2024 is expected back as the FHIR date 2024-12-24.
		slot.setValue(new ArrayList<String>(List.of("24.12.2024")));
		document.setCustomSlotMap(new ArrayList<CustomSlotClientDto>(List.of(slot)));

		plugin("nonkis-s1").submit(submission(document), null, new STLSoapSysOut());

		// Index 0 assumes this is the first DocumentReference the server has received during the
		// class run.
		DocumentReference reference = (DocumentReference) fhir.all("DocumentReference").get(0);
		assertEquals("text/plain", reference.getContentFirstRep().getAttachment().getContentType());
		// the custom slot named "...datum" as a FHIR date
		Extension slots = reference.getExtensionByUrl("http://www.lknoe.at/fhir/StructureDefinition/non-kis");
		assertEquals("2024-12-24", ((DateType) slots.getExtensionByUrl("befunddatum").getValue()).getValueAsString());
		Binary binary = (Binary) fhir.all("Binary").get(0);
		// The Binary must carry the written text's bytes unchanged, compared as UTF-8.
		assertArrayEquals("Befund".getBytes(StandardCharsets.UTF_8), binary.getContent());
		// the upload is removed once sent
		assertFalse(upload.exists());
	}

	@Test
	void theRpcServiceRefusesASubmissionWithoutDocumentOrFile() throws Exception {
		plugin("nonkis-rpc");
		// This is an anonymous subclass, so its instance initializer can call init with an empty
		// config and set the protected perThreadRequest. The ThreadLocal is filled on the current
		// thread, which is also the thread that runs the assertThrows lambdas below.
		EhrRS_NonKisSubmitImpl servlet = new EhrRS_NonKisSubmitImpl() {
			private static final long serialVersionUID = 1L;
			{
				init(FakeServlet.config(Map.of()));
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session("nonkis-rpc"), Map.of("user-agent", "gwt-test")));
			}
		};
		// There are two refusals: an empty document list, and a list with one document created
		// with no values set.
		assertThrows(EhrException.class, () -> servlet.submit(submission()));
		assertThrows(EhrException.class, () -> servlet.submit(submission(new DocumentClientDto())));
	}
}
