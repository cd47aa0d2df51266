package com.lanbelor.mdr.handler.ipack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ipack.ws._4060.client.DocumentClient;
import com.lanbelor.ipack.ws._4060.client.SessionClient;
import com.lanbelor.ipack.ws.document.DocumentIdCT;
import com.lanbelor.ipack.ws.document.PatientIdCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentInputCT;
import com.lanbelor.ipack.ws.document.RetrieveDocumentOutputCT;
import com.lanbelor.ipack.ws.session.LoginContextCT;
import com.lanbelor.ipack.ws.session.LoginInputCT;
import com.lanbelor.ipack.ws.session.LoginOutputCT;
import com.lanbelor.ipack.ws.session.LogoutInputCT;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.COBClassModelSoap;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The shipped iPack services of cs/SusiMDRIPack.xml (both API versions; 4060 through 021's clients) with the XDS
 * repository and STS stand-ins: a log-in of a hospital gives a session with which two documents of the repository are
 * retrieved; after its log-out the session's retrieves are refused.
 */
class IPackServiceHandlerTest {

	@TempDir
	static Path dir;

	private static XdsRegistryStandIn xds;
	private static STSStandIn sts;
	private static SusiMain<SusiBaseService> host;

	@BeforeAll
	static void start() throws Exception {
		StsKeyStore.ensure();
		xds = new XdsRegistryStandIn(0);
		sts = new STSStandIn(0);
		xds.documents.put("1.2.3.9.100.1", DOCUMENTS[0]);
		xds.documents.put("1.2.3.9.100.2", DOCUMENTS[1]);
		String cfg;
		try (InputStream in = IPackServiceHandlerTest.class.getClassLoader().getResourceAsStream("cs/SusiMDRIPack.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path file = dir.resolve("SusiMDRIPack.xml");
		Files.writeString(file, cfg.replaceAll("port=\"814\\d\"", "port=\"0\"").replace("http://localhost:8096/xds", xds.url()).replace("http://localhost:8097/sts", sts.url()));
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelMemCache.init();
		host = new SusiMain<SusiBaseService>(new String[] { file.toString() }, SusiBaseService.class, "SusiMDRIPack");
		host.start();
	}

	@AfterAll
	static void stop() throws Exception {
		if (host != null) host.stop();
		sts.close();
		xds.close();
	}

	/** Posts the request as the body of a SOAP 1.2 message to the service; the answer's body element, unmarshalled. */
	@SuppressWarnings("unchecked")
	private static <T> T call(String service, Marshaller marshaller, Unmarshaller unmarshaller, Object request) throws Exception {
		int port = host.services().stream().filter(s -> s.getKey().equals(service)).map(s -> ((SusiHttpService) s).port()).findFirst().get();
		StringWriter body = new StringWriter();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		marshaller.marshal(request, body);
		HttpResponse<InputStream> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/ipack"))
				.header("Content-Type", "application/soap+xml; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(
						"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>" + body + "</s:Body></s:Envelope>")).build(),
				HttpResponse.BodyHandlers.ofInputStream());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element soapBody = (Element) factory.newDocumentBuilder().parse(rsp.body()).getElementsByTagNameNS("*", "Body").item(0);
		Object answer = unmarshaller.unmarshal(soapBody.getElementsByTagNameNS("*", "*").item(0));
		return (T) (answer instanceof JAXBElement ? ((JAXBElement<?>) answer).getValue() : answer);
	}

	private static final byte[][] DOCUMENTS = { "%PDF-1.4 Befund".getBytes(StandardCharsets.US_ASCII), "%PDF-1.4 Labor".getBytes(StandardCharsets.US_ASCII) };

	private static RetrieveDocumentOutputCT retrieve(String session, String id) throws Exception {
		DocumentIdCT document = new DocumentIdCT();
		document.setId(id);
		document.setRepositoryId("A1");
		PatientIdCT patient = new PatientIdCT();
		patient.setIdValue("4711");
		patient.setOid("1.2.3.9");
		RetrieveDocumentInputCT retrieve = new RetrieveDocumentInputCT();
		retrieve.setSessionId(session);
		retrieve.setDocumentId(document);
		retrieve.setPatientId(patient);
		return call("IPack", com.lanbelor.ipack.ws.util.MarshallerProvider.getDocumentMarshaller(), com.lanbelor.ipack.ws.util.MarshallerProvider.getDocumentUnmarshaller(),
				new com.lanbelor.ipack.ws.document.ObjectFactory().createRetrieveDocumentInput(retrieve));
	}

	@Test
	void sessionRetrievesTwoDocumentsUntilItsLogout() throws Exception {
		LoginContextCT context = new LoginContextCT();
		context.setHospitalId("KH01");
		context.setUserId("scanner");
		context.setUserPassword("secret");
		LoginInputCT login = new LoginInputCT();
		login.setContext(context);
		LoginOutputCT session = call("IPack", com.lanbelor.ipack.ws.util.MarshallerProvider.getSessionMarshaller(),
				com.lanbelor.ipack.ws.util.MarshallerProvider.getSessionUnmarshaller(), new com.lanbelor.ipack.ws.session.ObjectFactory().createLoginInput(login));

		assertTrue(session.getResult().isSuccess());
		assertArrayEquals(DOCUMENTS[0], retrieve(session.getResult().getSessionId(), "1.2.3.9.100.1").getResult().getDocumentContent().getBytes());
		assertArrayEquals(DOCUMENTS[1], retrieve(session.getResult().getSessionId(), "1.2.3.9.100.2").getResult().getDocumentContent().getBytes());
		LogoutInputCT logout = new LogoutInputCT();
		logout.setSessionId(session.getResult().getSessionId());
		call("IPack", com.lanbelor.ipack.ws.util.MarshallerProvider.getSessionMarshaller(), com.lanbelor.ipack.ws.util.MarshallerProvider.getSessionUnmarshaller(),
				new com.lanbelor.ipack.ws.session.ObjectFactory().createLogoutInput(logout));
		assertFalse(retrieve(session.getResult().getSessionId(), "1.2.3.9.100.1").getResult().isSuccess());
	}

	/**
	 * Version 4060 through 021's JAX-WS clients with their shipped WSDLs (SOAP 1.2, the services of cs/SusiMDRIPack.xml),
	 * sending to the service's port of the test.
	 */
	@Test
	void sessionRetrievesTwoDocumentsUntilItsLogoutInVersion4060() throws Exception {
		int port = host.services().stream().filter(s -> s.getKey().equals("IPack4060")).map(s -> ((SusiHttpService) s).port()).findFirst().get();
		String url = "http://localhost:" + port + "/ipack";
		SessionClient sessions = new SessionClient() {
			@Override
			protected void setConnectionProperties(BindingProvider p) {
				p.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
			}
		};
		DocumentClient documents = new DocumentClient() {
			@Override
			protected void setConnectionProperties(BindingProvider p) {
				p.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
			}
		};
		assertTrue(new com.lanbelor.ipack.ws._4060.client.WSDLurl().getSessionServiceWSDL().toString().contains("/classes/"), "the shipped WSDL");

		String session = sessions.login("scanner", "secret", "KH01");
		assertArrayEquals(DOCUMENTS[0], documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session).getBytes().getInputStream().readAllBytes());
		assertArrayEquals(DOCUMENTS[1], documents.retrieve("1.2.3.9.100.2", "A1", "4711", "1.2.3.9", session).getBytes().getInputStream().readAllBytes());
		assertTrue(sessions.logout(session));
		assertNull(documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session), "no document after the log-out");
	}
}
