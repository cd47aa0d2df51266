package com.lanbelor.ehr.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureVerification;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsg;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The EHR portal's digital signature (002's ReportInsertView sign, ReportSignatureVerification) through EhrRS_Dsg at
 * EllaLin's module base, for a doctor of the web app's log-in: the signing certificate uploaded through the loader
 * servlet (the XDS source plugin's action), a document of each of two patients signed by the XDS source plugin (its
 * XAdES signature submitted to the XDS registry stand-in as the document's signs relation) and the signature verified
 * by the XDS consumer plugin.
 */
class EhrRS_DsgImplTest extends XdsSourceTestData {

	/** The patient of XdsSourceTestData with other ids (local 4712, XDS X4712). */
	private static EhrPatientClientDto second() {
		EhrPatientClientDto patient = patient();
		patient.setGivenName("Moritz");
		patient.getPid().get(0).setPatientID("4712");
		patient.getPid().get(1).setPatientID("X4712");
		return patient;
	}

	/** The registry's entries (ExtrinsicObject). */
	private static List<Element> entries() {
		return registry.objects.values().stream().filter(o -> o.getLocalName().equals("ExtrinsicObject")).toList();
	}

	private static String uniqueId(Element entry) {
		NodeList ids = entry.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++)
			if (((Element) ids.item(i)).getAttribute("identificationScheme").equals("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab"))
				return ((Element) ids.item(i)).getAttribute("value");
		return null;
	}

	/** The entry as the portal's document list has it (the XDS consumer's metadata the signature handlers use). */
	private static DocumentClientDto document(Element entry, EhrPatientClientDto patient) {
		DocumentClientDto document = new DocumentClientDto();
		document.setUUID(entry.getAttribute("id"));
		document.setUniqueId(uniqueId(entry));
		document.setMimeType(entry.getAttribute("mimeType"));
		document.setPatientId(patient.getPid().get(1).getPatientID() + "^^^&1.2.3.4.2&ISO");
		NodeList slots = entry.getElementsByTagNameNS("*", "Slot");
		for (int i = 0; i < slots.getLength(); i++)
			if (((Element) slots.item(i)).getAttribute("name").equals("repositoryUniqueId"))
				document.setRepositoryUniqueId(((Element) slots.item(i)).getElementsByTagNameNS("*", "Value").item(0).getTextContent());
		return document;
	}

	private static Element entry(String uniqueId) {
		return entries().stream().filter(e -> uniqueId.equals(uniqueId(e))).findFirst().get();
	}

	/** The signature entry that signs the entry (an association of type signs from it to the entry). */
	private static Element signature(Element signed) {
		return entries().stream().filter(e -> registry.objects.values().stream().anyMatch(a -> a.getLocalName().equals("Association")
				&& a.getAttribute("associationType").endsWith("signs") && a.getAttribute("sourceObject").equals(e.getAttribute("id"))
				&& a.getAttribute("targetObject").equals(signed.getAttribute("id")))).findFirst().get();
	}

	/** A PKCS#12 key store with the doctor's signing key (alias dsg, password secret). */
	private static byte[] keyStore() throws Exception {
		Path file = Files.createTempDirectory("dsg").resolve("dsg.p12");
		int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "dsg", "-keyalg", "RSA", "-dname",
				"CN=Jane Doe, O=Hospital", "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start().waitFor();
		assertEquals(0, rc);
		return Files.readAllBytes(file);
	}

	/** The signing certificate uploaded as DigitalSignaturePopup uploads it; the id the loader answers. */
	private static String upload(HttpClient user, byte[] p12) throws Exception {
		String boundary = "dsg" + System.nanoTime();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"certificateFile\"; filename=\"dsg.p12\"\r\n"
				+ "Content-Type: application/x-pkcs12\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		form.write(p12);
		form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String answer = user.send(HttpRequest.newBuilder(URI.create(app.url("/EllaLin/EllaLin/LoaderServlet?Act=xdsSignatureCertificateUpload"
				+ "&certificateType=1.2.840.10065.1.12.1.1&certificateAlias=dsg&certificatePassword=secret")))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(form.toByteArray())).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(answer.startsWith("id="), answer);
		return answer.substring(3, answer.indexOf(';'));
	}

	@Test
	void aDocumentOfEachOfTwoPatientsIsSignedAndItsSignatureVerified() throws Exception {
		HttpClient user = WebAppTestServer.client();
		String id = WebAppLogIn.session(app, user, "JaneDoe", "Jane Doe", "Doctor");
		// the portal's start sets the user's language (ThemeLanguageProvider)
		SpiritUserClientDto language = new SpiritUserClientDto();
		language.setPreferredLanguage("en");
		app.call(user, EhrRS_UserManagement.class, "setClientLanguage", new UserRq(language));
		byte[] keyStore = keyStore();
		int n = 0;
		for (EhrPatientClientDto patient : List.of(patient(), second())) {
			String uniqueId = "1.2.3.4.16.97." + (++n);
			SourceSubmissionClientDto submission = dischargeSummary(cda(id));
			submission.getDocuments().clear();
			submission.getDocuments().add(labReportPdf(cda(id), uniqueId));
			source(id).submit(new XdsSrcSubmitReq(patient, submission));
			Element signed = entry(uniqueId);
			DocumentClientDto toSign = new DocumentClientDto();
			toSign.setUUID(signed.getAttribute("id"));

			// each signature as the popup makes it: the certificate uploaded, then the document signed
			app.call(user, EhrRS_Dsg.class, "sign", new XdsSrcSignRq(patient, new ArrayList<DocumentClientDto>(List.of(toSign)), upload(user, keyStore)));

			Element signature = signature(signed);
			assertEquals("text/xml", signature.getAttribute("mimeType"));
			EhrXdsSignatureIntegrityVerificationRsp verified = (EhrXdsSignatureIntegrityVerificationRsp) app.call(user, EhrRS_Dsg.class,
					"verifySignatureIntegrity", new EhrXdsSignatureIntegrityVerificationReq(document(signed, patient), new ArrayList<DocumentClientDto>(List.of(document(signature, patient)))));
			EhrXdsSignatureVerification verification = verified.getVerifications().get(0);
			assertEquals("Jane Doe", verification.getX500Name());
			assertTrue(verification.getXades().contains(uniqueId), verification.getXades());
		}
		// a signature without the uploaded certificate is refused
		DocumentClientDto toSign = new DocumentClientDto();
		toSign.setUUID(entry("1.2.3.4.16.97.1").getAttribute("id"));
		assertThrows(RpcException.class, () -> app.call(user, EhrRS_Dsg.class, "sign", new XdsSrcSignRq(patient(), new ArrayList<DocumentClientDto>(List.of(toSign)), null)));
	}
}
