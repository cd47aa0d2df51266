/*
 * Runs one query, retrieve and delete against the mock RPC service. Its canned documents live in
 * the static documentMock, which every service instance shares, so resetData restores them after
 * each test.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The XDS viewer's mock RPC service: the canned content of a patient, a retrieve and a delete.
 */
public class EhrRS_XdsViewerModuleMockImplTest {
	private static final String PATIENT = "Patient1^^^&1.2.3.4.2&ISO";

	private final EhrRS_XdsViewerModuleMockImpl service = new EhrRS_XdsViewerModuleMockImpl();

	@AfterEach
	void resetData() {
		// Without this reset the delete would leave the shared canned data one document short for
		// later tests.
		EhrRS_XdsViewerModuleMockImpl.documentMock.initData();
	}

	private List<DocumentClientDto> query() throws Exception {
		// The same patient id is passed twice, yet the result map has only one entry, because map
		// keys cannot repeat.
		ArrayList<String> ids = new ArrayList<String>(List.of(PATIENT, PATIENT));
		Map<String, PatientContentClientDto> contents = service.queryPatientContent(new XdsViewerModuleQueryPatientContentRq(ids, null)).getPatientContents();
		assertEquals(1, contents.size());
		return contents.get(PATIENT).getDocuments();
	}

	@Test
	void queryRetrieveAndDeleteOnTheCannedData() throws Exception {
		List<DocumentClientDto> documents = query();
		DocumentClientDto document = documents.get(0);

		byte[] retrieved = service.retrieveDocument(new XdsViewerModuleRetrieveDocumentRq(document)).getDocument();
		// The mock answers with text naming the document instead of real content.
		assertEquals("Retrieved from Mock for document '" + document.getName() + "'", new String(retrieved));

		service.deleteDocument(new XdsViewerModuleDeleteDocumentRq(document, PATIENT));
		// A fresh query is needed because documents was read before the delete.
		assertEquals(documents.size() - 1, query().size());
	}
}
