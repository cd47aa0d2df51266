package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.server.EhrRS_XdsViewerModuleImpl;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The XDS viewer module plugin as the web app runs it (found by its PluginCfg.xml, configured by the XdsViewerModuleEBP
 * element of cs/EhrBase.xml), through its RPC service for a user logged in through the web app's log-in: the content
 * of a patient that the XDS source plugin submitted to the registry/repository stand-in, a document's bytes, a
 * document deleted.
 */
class XdsViewerModuleEBPTest extends XdsSourceTestData {

	private static EhrRS_XdsViewerModuleImpl viewer(String id) throws Exception {
		return WebAppLogIn.rpc(new EhrRS_XdsViewerModuleImpl(), id);
	}

	private static List<DocumentClientDto> content(EhrRS_XdsViewerModuleImpl viewer) throws Exception {
		PatientContentClientDto content = viewer.queryPatientContent(
				new XdsViewerModuleQueryPatientContentRq(new ArrayList<String>(List.of("X4711^^^&1.2.3.4.2&ISO")), null))
				.getPatientContents().get("X4711^^^&1.2.3.4.2&ISO");
		return content == null || content.getDocuments() == null ? List.of() : content.getDocuments();
	}

	@Test
	void listsRetrievesAndDeletesThePatientsDocuments() throws Exception {
		java.net.http.HttpClient client = com.lanbelor.ehr.base.test.WebAppTestServer.client();
		String id = WebAppLogIn.session(app, client, "AnnaHuber", "Anna Huber", "Doctor");
		SourceSubmissionClientDto submission = dischargeSummary(cda(id));
		submission.getDocuments().add(labReportPdf(cda(id), "1.2.3.4.16.99.2"));
		source(id).submit(new XdsSrcSubmitReq(patient(), submission));
		EhrRS_XdsViewerModuleImpl viewer = viewer(id);

		List<DocumentClientDto> documents = content(viewer);
		assertEquals(2, documents.size());
		DocumentClientDto pdf = documents.stream().filter(d -> "1.2.3.4.16.99.2".equals(d.getUniqueId())).findFirst().orElseThrow();
		assertEquals("%PDF-1.4 lab report", new String(viewer.retrieveDocument(new XdsViewerModuleRetrieveDocumentRq(pdf)).getDocument(), StandardCharsets.US_ASCII));
		// its retrieve link (the loader servlet in the user's session) names the repository it is stored in
		String link = "/spirit/LoaderServlet?" + pdf.getLoaderUri().substring(pdf.getLoaderUri().indexOf('?') + 1);
		assertEquals("%PDF-1.4 lab report", client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(app.url(link))).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString()).body(), link);

		viewer.deleteDocument(new XdsViewerModuleDeleteDocumentRq(pdf, "X4711^^^&1.2.3.4.2&ISO"));
		assertEquals(1, content(viewer).size());

		// the XDS source plugin refuses a document whose submission set the request does not hold
		DocumentClientDto other = content(viewer).get(0);
		other.setSubmissionSet(null);
		EhrException refused = assertThrows(EhrException.class, () -> viewer.deleteDocument(new XdsViewerModuleDeleteDocumentRq(other, "X4711^^^&1.2.3.4.2&ISO")));
		assertTrue(String.valueOf(refused).contains("SubmissionSet"), String.valueOf(refused));
	}
}
