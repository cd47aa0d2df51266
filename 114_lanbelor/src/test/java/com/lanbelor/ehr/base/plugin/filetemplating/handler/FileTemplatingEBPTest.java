/*
 * Writes a template and an English label file into a temporary directory named through a system
 * property. It then starts the web app with a plugin configuration that maps two keys, one to the
 * written template and one to a file that does not exist. The plugin is driven through the RPC
 * service, the session's plugin access, the static template lookup, the label translator and the
 * servlet executer, and created files are fetched back over HTTP and compared with the expected
 * text.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPServletExecuter;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPCreator;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPServletExecuter;
import com.lanbelor.ehr.base.plugin.filetemplating.core.FileTemplateCreator;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.gwt.remoting.server.EhrRS_FileTemplatingImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The file templating plugin as the web app runs it: found by its PluginCfg.xml, configured by a
 * FileTemplatingEBP element of the EhrBase configuration (the test's in place of the shipped one), its templates and
 * label files in the directory named by the system property of its baseDir; a user of the web app's log-in creates the
 * files through its RPC service and loads them through the loader servlet.
 */
class FileTemplatingEBPTest {

	/**
	 * Set once in start and shared by all tests; cfg owns the web app and is closed after all of
	 * them.
	 */
	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static Path templates;

	@BeforeAll
	static void start() throws Exception {
		templates = Files.createTempDirectory("fileTemplates");
		// The plugin's baseDir attribute names this property rather than a path, so the templates
		// directory reaches the plugin through it.
		System.setProperty("k114Templates", templates.toString());
		// Placeholders sit between the [|[| and |]|] markers: title gets its text from the label
		// file, name from the caller, and unknown from neither.
		Files.writeString(templates.resolve("Agreement.html"),
				"<html><h1>[|[|title|]|]</h1><p>[|[|name|]|]</p><p>[|[|unknown|]|]</p></html>");
		// Labels use the Java XML properties format, and the file name carries the language suffix
		// en.
		Files.writeString(templates.resolve("properties_en.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"title\">Patient agreement</entry><entry key=\"name\">from the labels</entry></properties>");
		cfg = new EhrBaseTestCfg();
		cfg.plugin("<FileTemplatingEBP key=\"FileTemplatingEBP\" baseDir=\"k114Templates\" alwaysReloadProperties=\"false\">"
				+ "<FileTemplateMapping key=\"PatientAgreementUseCaseTemplate\" fileName=\"Agreement.html\" mimeType=\"text/html\"/>"
				+ "<FileTemplateMapping key=\"PatientAgreementOnBoardingTemplate\" fileName=\"Missing.html\" mimeType=\"text/html\"/>"
				+ "</FileTemplatingEBP>");
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static EhrSessionBase session(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		return session;
	}

	/**
	 * The servlet test calls this and discards the result before asking the session for the
	 * executer.
	 */
	private static FileTemplatingEBPAccess plugin(EhrSessionBase session) throws Exception {
		return (FileTemplatingEBPAccess) session.getPluginAccess(FileTemplatingEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Builds loader input whose Act parameter is the given action; the content type the loader
	 * sets is stored in header[0], and the file name is ignored.
	 */
	private static LoaderData loaderData(String action, String[] header, ByteArrayOutputStream out) {
		LoaderData data = new LoaderData() {
			@Override
			public void onSetContentType(String contentType) {
				header[0] = contentType;
			}

			@Override
			public void onSetFileName(String name) {
			}
		};
		HashMap<String, String[]> params = new HashMap<String, String[]>();
		params.put("Act", new String[] { action });
		data.setRequestParameterMap(params);
		data.setOutStream(out);
		return data;
	}

	@Test
	void loggedInUserCreatesFilesFromTheTemplateAndLoadsThem() throws Exception {
		// Logs in through the web app, so the RPC call runs in that user's web session.
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");
		// Each pair is an input name and its expected rendering: angle brackets become entities,
		// while a dollar sign passes through unchanged.
		for (String[] name : new String[][] { { "Jane <Doe>", "Jane &lt;Doe&gt;" }, { "Max Muster", "Max Muster" }, { "Muster $ Co", "Muster $ Co" } }) {
			HashMap<String, String> values = new HashMap<String, String>(Map.of("name", name[0]));

			FileTemplateCreationRsp rsp = (FileTemplateCreationRsp) WebAppLogIn.rpc(new EhrRS_FileTemplatingImpl(), WebAppLogIn.sessionId(user)).createFileTemplate(new FileTemplateCreationRq("PatientAgreementUseCaseTemplate", values, "EN"));

			// The URL points to the loader servlet's SDSLoad action with a data store id.
			assertTrue(rsp.getUrl().startsWith("LoaderServlet?Act=SDSLoad&SDSId="), rsp.getUrl());
			// The regex captures the SDSId value, which must end in the template's .html
			// extension.
			assertTrue(rsp.getUrl().replaceAll(".*SDSId=([^&]*).*", "$1").endsWith(".html"), rsp.getUrl());
			// Fetched with the logged-in client, relative to the web app root.
			HttpResponse<String> file = web.get(user, "/" + rsp.getUrl());
			// the caller's value wins over the label and is escaped; an unknown placeholder is dropped
			assertEquals("<html><h1>Patient agreement</h1><p>" + name[1] + "</p><p></p></html>", file.body());
			// The content type matches the mapping's mimeType.
			assertEquals("text/html", file.headers().firstValue("Content-Type").get());
		}
		// A key without a mapping fails even for a logged-in user.
		assertThrows(EhrException.class, () -> WebAppLogIn.rpc(new EhrRS_FileTemplatingImpl(), WebAppLogIn.sessionId(user)).createFileTemplate(new FileTemplateCreationRq("Other", new HashMap<String, String>(Map.of("name", "x")), "en")));
	}

	@Test
	void unknownTemplatesAndMissingValuesAreRejectedAndAMissingFileGivesNoUrl() throws Exception {
		FileTemplatingEBPAccess plugin = plugin(session("ft-s2"));
		HashMap<String, String> values = new HashMap<String, String>(Map.of("name", "x"));

		// An unknown key and an empty value map both throw, while the mapping to the unwritten
		// file answers with a null URL instead.
		assertThrows(EhrException.class, () -> plugin.createFileTemplate(new FileTemplateCreationRq("Other", values, "en")));
		assertThrows(EhrException.class,
				() -> plugin.createFileTemplate(new FileTemplateCreationRq("PatientAgreementUseCaseTemplate", new HashMap<String, String>(), "en")));
		assertNull(plugin.createFileTemplate(new FileTemplateCreationRq("PatientAgreementOnBoardingTemplate", values, "en")).getUrl());
	}

	@Test
	void templateComesFromTheDirectoryElseFromTheClasspath() throws Exception {
		STLSoapSysOut t = new STLSoapSysOut();
		// A file in the directory comes back byte for byte; EhrBase.xml, absent there, is found
		// under the cs classpath folder; a name found in neither place gives null.
		assertArrayEquals(Files.readAllBytes(templates.resolve("Agreement.html")),
				FileTemplatingHandler.getTemplateFile("k114Templates", "Agreement.html", "cs", t));
		assertNotNull(FileTemplatingHandler.getTemplateFile("k114Templates", "EhrBase.xml", "cs", t));
		assertNull(FileTemplatingHandler.getTemplateFile("k114Templates", "None.html", "cs", t));
	}

	@Test
	void aLabelMarkerWithoutItsEndIsLeftInTheText() throws Exception {
		// The title marker with both ends is translated, and the name marker without its closing
		// part is copied unchanged.
		assertEquals("<h1>Patient agreement</h1><p>[|[|name</p>",
				FileTemplateCreator.translateLabelsInHTML("<h1>[|[|title|]|]</h1><p>[|[|name</p>", "en", templates.toString(), null));
	}

	@Test
	void servletExecuterAnswersOnlyItsAction() throws Exception {
		EhrSessionBase session = session("ft-s3");
		plugin(session);
		// header is a one-element array so the anonymous loader can store into it.
		LoaderData data = loaderData(FileTemplatingEBPServletExecuter.ACTION, new String[1], new ByteArrayOutputStream());

		// The session hands out the executer registered for the action, and it runs without error.
		session.getServletExecuter(FileTemplatingEBPServletExecuter.ACTION, EhrApplication.newSTL("test", "ft"))
				.executeServletRequest(data, session, EhrApplication.newSTL("test", "ft"));
		LoaderData other = loaderData("Other", new String[1], new ByteArrayOutputStream());
		// A separately built executer refuses any other action.
		assertThrows(EhrException.class,
				() -> new FileTemplatingEBPServletExecuter().executeServletRequest(other, session, EhrApplication.newSTL("test", "ft")));
	}
}
