package com.lanbelor.ehr.base.plugin.xdssource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The XDS source plugin as the web app runs it (found by its PluginCfg.xml, configured by the XdsSourceEBP element of
 * cs/EhrBase.xml), for a user logged in through the web app's log-in: documents submitted through its RPC service
 * for that HTTP session to the XDS registry/repository stand-in.
 */
class XdsSourceEBPTest extends XdsSourceTestData {

	@Test
	void submitsACdaAndAPdfReportAndRefusesASubmissionWithoutDocuments() throws Exception {
		String id = WebAppLogIn.session(app, "AnnaHuber", "Anna Huber", "Doctor");
		SourceSubmissionClientDto submission = dischargeSummary(cda(id));
		DocumentClientDto discharge = submission.getDocuments().get(0);
		submission.getDocuments().add(labReportPdf(cda(id), "1.2.3.4.16.99.1"));
		XdsSrcSubmitRsp rsp = source(id).submit(new XdsSrcSubmitReq(patient(), submission));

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

	@Test
	void anUploadedPdfIsSubmittedAsACdaLevel1() throws Exception {
		java.net.http.HttpClient client = com.lanbelor.ehr.base.test.WebAppTestServer.client();
		String id = WebAppLogIn.session(app, client, "AnnaHuber", "Anna Huber", "Doctor");
		// a fresh log-in's session: the upload action creates the plug-in (its PluginCfg.xml names the action)
		String boundary = "----upload";
		String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"report.pdf\"\r\n"
				+ "Content-Type: application/pdf\r\n\r\n%PDF-1.4 uploaded report\r\n--" + boundary + "--\r\n";
		java.net.http.HttpResponse<String> upload = app.post(client, "/LoaderServlet?Act=uploadFile", "multipart/form-data; boundary=" + boundary, body);
		java.util.regex.Matcher fileId = java.util.regex.Pattern.compile("fileID=\"([^\"]+)\"").matcher(upload.body());
		assertTrue(fileId.find(), upload.body());

		SourceSubmissionClientDto submission = dischargeSummary(cda(id));
		DocumentClientDto report = submission.getDocuments().get(0);
		report.setBytes(null);
		report.setLoaderUri(fileId.group(1));
		report.setUniqueId("1.2.3.4.16.99.3");
		report.setMimeType("application/pdf");
		report.setDocHandlingType(1);
		source(id).submit(new XdsSrcSubmitReq(patient(), submission));

		// the plug-in made the uploaded PDF a CDA level 1 (its nonXMLBody) through the CDA plug-in
		String cda = new String(registry.documents.get("1.2.3.4.16.99.3"), StandardCharsets.UTF_8);
		assertTrue(cda.contains("nonXMLBody") && cda.contains(java.util.Base64.getEncoder().encodeToString("%PDF-1.4 uploaded report".getBytes(StandardCharsets.US_ASCII))), cda);
	}
}
