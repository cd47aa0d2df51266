/*
 * Checks the reporting plugin end to end on the shared XDS test data. The print-form templates of
 * the workflow group are listed, and a workflow document is submitted and read back. One report
 * per template is then created through the XDS consumer service, and each report's PDF is fetched
 * by its loader URI and searched for text. The same session's plugin object is reached directly to
 * list and delete reports. A template name that the configuration does not hold must be refused.
 */
package com.lanbelor.ehr.base.plugin.reporting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.common.defines.TemplateGroup;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportMetadata;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdw.XdwEBPTest;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Reporting;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/**
 * The reporting plugin as the web app runs it (found by its PluginCfg.xml, configured by the ReportingEBP element of
 * cs/EhrBase.xml), for a user of the web app's log-in: the print-form templates listed and print forms of a workflow
 * document created at the EHR portal's module base, as its workflow print menu does, loaded as PDF through the loader
 * servlet; the session's reports listed and one deleted through the session's plugin, as the doublet reports do.
 */
class ReportingEBPTest extends XdsSourceTestData {

	/**
	 * Extracts the PDF's plain text with PDFBox so the checks can look for words instead of
	 * comparing bytes; try-with-resources closes the document on return.
	 */
	private static String text(byte[] pdf) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	/**
	 * Loader URIs are relative, so the module path is put in front. The whole response is returned
	 * so callers can check the status as well as the body.
	 */
	private static HttpResponse<byte[]> load(HttpClient user, String loaderUri) throws Exception {
		return user.send(HttpRequest.newBuilder(URI.create(app.url("/EllaLin/EllaLin/" + loaderUri))).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	void printFormsOfAWorkflowAreCreatedListedAndDeleted() throws Exception {
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		ReportTemplateRq templatesRq = new ReportTemplateRq();
		templatesRq.setTemplateGroup(TemplateGroup.xdwprintformtemplates);
		String[][] templates = ((ReportTemplatesRsp) app.call(user, EhrRS_Reporting.class, "getReportTemplates", templatesRq)).getReportTemplates();
		// Each template is a pair of display name and id; createReport below takes the id from the
		// second column.
		assertArrayEquals(new String[][] { { "Workflow overview", "WorkflowOverview" }, { "Task history", "WorkflowTaskHistory" } }, templates);

		// The workflow is built from the first definition the server offers and carries the id
		// 1.2.3.4.9.98.1, which the overview PDF must show.
		XdwSubmitRsp submitted = (XdwSubmitRsp) app.call(user, EhrRS_Xdw.class, "submitWorkflowDocument",
				new XdwSubmitRq(patient(), XdwEBPTest.workflow(XdwEBPTest.definitions(app, user).get(0), "1.2.3.4.9.98.1")));
		DocumentClientDto document = XdwEBPTest.document(app, user, submitted.getWorkflowMetadata().getUniqueId());
		String[] loaderUris = new String[2];
		// Creates one report per listed template in template order, so loaderUris[0] holds the
		// workflow overview and loaderUris[1] the task history.
		for (int i = 0; i < 2; i++) {
			XdsReportReq rq = new XdsReportReq(patient());
			rq.setDocument(document);
			rq.setReportTemplate(templates[i][1]);
			rq.setTemplateGroup(TemplateGroup.xdwprintformtemplates);
			loaderUris[i] = ((ReportRsp) app.call(user, EhrRS_XdsConsumer.class, "createReport", rq)).getLoaderUri();
		}
		String overview = text(load(user, loaderUris[0]).body());
		assertTrue(overview.contains("Max Muster") && overview.contains("1.2.3.4.9.98.1") && overview.contains("REQUESTED"), overview);
		assertTrue(text(load(user, loaderUris[1]).body()).contains("Task history"));

		// The plugin object is taken from the same session the browser client logged into, so its
		// list holds the reports just created there.
		ReportingEBPAccess plugin = (ReportingEBPAccess) EhrApplication.getInstance().getEhrSession(WebAppLogIn.sessionId(user))
				.getPluginAccess(ReportingEBPCreator.PLUGIN_NAME);
		List<ReportMetadata> reports = plugin.listReport(new ReportListRq(), null, null).getListReportMetadata();
		// The reports are expected back in creation order, with their types matching the template
		// ids.
		assertEquals(List.of("WorkflowOverview", "WorkflowTaskHistory"), reports.stream().map(ReportMetadata::getType).toList());
		ReportDeleteRq delete = new ReportDeleteRq();
		delete.setReportIds(List.of(reports.get(0).getId()));
		// deleteReport answers with the reports that are left, so only the task history's loader
		// URI may remain.
		assertEquals(List.of(loaderUris[1]), plugin.deleteReport(delete, null, null).getListReportMetadata().stream().map(ReportMetadata::getLoaderUri).toList());
		// The deleted report's PDF must no longer load; any status other than 200 passes.
		assertNotEquals(200, load(user, loaderUris[0]).statusCode());

		// a template that the configuration does not hold is refused
		XdsReportReq unknown = new XdsReportReq(patient());
		unknown.setDocument(document);
		unknown.setReportTemplate("NoSuchTemplate");
		RpcException refused = assertThrows(RpcException.class, () -> app.call(user, EhrRS_XdsConsumer.class, "createReport", unknown));
		// The refusal text may sit in the cause or in the raw response, so both are joined before
		// searching.
		assertTrue((refused.getCause() + refused.response).contains("unknown report template"), refused.response);
	}
}
