/*
 * Runs the iPack services of the cs/SusiMDRIPack.xml resource once for the whole class. start()
 * seeds XdsRegistryStandIn with two documents, rewrites the resource's ports and back-end
 * addresses to those of the local XDS and STS servers, and starts the host. Each test builds
 * session and document clients of one API version, whose endpoints url and sendTo redirect to the
 * running service. Each test logs in, retrieves both documents byte for byte, logs out, and then
 * expects a null retrieve with the ended session. Both tests share the host and the registry, so
 * neither may change the seeded documents.
 */
package com.lanbelor.mdr.handler.ipack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ipack.ws._4060.client.DocumentClient;
import com.lanbelor.ipack.ws._4060.client.SessionClient;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.COBClassModelSoap;
import com.lanbelor.xds.standin.XdsRegistryStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.ws.BindingProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shipped iPack services of cs/SusiMDRIPack.xml (both API versions, through 021's JAX-WS clients with their shipped
 * WSDLs) with the XDS repository and STS stand-ins: a log-in of a hospital gives a session with which two documents of
 * the repository are retrieved; after its log-out the session's retrieves are refused.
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
		// Port 0 lets each server bind a free port, and its url() then carries that port into the
		// rewritten configuration.
		xds = new XdsRegistryStandIn(0);
		sts = new STSStandIn(0);
		// The keys are the document unique ids that the tests pass to retrieve. DOCUMENTS is
		// already filled here, because static initialisers run before @BeforeAll.
		xds.documents.put("1.2.3.9.100.1", DOCUMENTS[0]);
		xds.documents.put("1.2.3.9.100.2", DOCUMENTS[1]);
		String cfg;
		try (InputStream in = IPackServiceHandlerTest.class.getClassLoader().getResourceAsStream("cs/SusiMDRIPack.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path file = dir.resolve("SusiMDRIPack.xml");
		// The regex turns every port of the form 814 plus one digit into 0, so port="8141" becomes
		// port="0" and each service binds a free port. The fixed XDS and STS addresses become the
		// running servers' urls. Only the copy in the temporary directory is changed.
		Files.writeString(file, cfg.replaceAll("port=\"814\\d\"", "port=\"0\"").replace("http://localhost:8096/xds", xds.url()).replace("http://localhost:8097/sts", sts.url()));
		// These class models are initialised before the host parses a configuration that uses
		// their elements.
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelMemCache.init();
		host = new SusiMain<SusiBaseService>(new String[] { file.toString() }, SusiBaseService.class, "SusiMDRIPack");
		host.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// host is null when start() failed before assigning it. The servers are closed only after
		// the host has stopped.
		if (host != null) host.stop();
		sts.close();
		xds.close();
	}

	/**
	 * The exact bytes seeded into the registry and expected back from each retrieve.
	 */
	private static final byte[][] DOCUMENTS = { "%PDF-1.4 Befund".getBytes(StandardCharsets.US_ASCII), "%PDF-1.4 Labor".getBytes(StandardCharsets.US_ASCII) };

	/** The address of the service of the test's port. */
	private static String url(String service) {
		// Finds the service by its configuration key, casts it to SusiHttpService to get its bound
		// port, and appends /ipack. get() throws when no service has that key.
		return "http://localhost:" + host.services().stream().filter(s -> s.getKey().equals(service)).map(s -> ((SusiHttpService) s).port()).findFirst().get() + "/ipack";
	}

	/** The port of a client of 021 (with its shipped WSDL, SOAP 1.2) sending to the address. */
	private static void sendTo(BindingProvider port, String url) {
		// Replaces the endpoint address named in the client's WSDL, so calls reach the running
		// host.
		port.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
	}

	@Test
	void sessionRetrievesTwoDocumentsUntilItsLogout() throws Exception {
		// Each anonymous subclass hooks setConnectionProperties so that its port is sent to the
		// service keyed IPack.
		com.lanbelor.ipack.ws.client.SessionClient sessions = new com.lanbelor.ipack.ws.client.SessionClient() {
			@Override
			protected void setConnectionProperties(BindingProvider port) {
				sendTo(port, url("IPack"));
			}
		};
		com.lanbelor.ipack.ws.client.DocumentClient documents = new com.lanbelor.ipack.ws.client.DocumentClient() {
			@Override
			protected void setConnectionProperties(BindingProvider port) {
				sendTo(port, url("IPack"));
			}
		};
		// Shows that the client's WSDL is loaded from the classes directory on the classpath.
		assertTrue(new com.lanbelor.ipack.ws.client.WSDLurl().getDocumentServiceWSDL().toString().contains("/classes/"), "the shipped WSDL");

		String session = sessions.login("scanner", "secret", "KH01");
		assertArrayEquals(DOCUMENTS[0], documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session).getBytes());
		assertArrayEquals(DOCUMENTS[1], documents.retrieve("1.2.3.9.100.2", "A1", "4711", "1.2.3.9", session).getBytes());
		// The logout comes before the last retrieve, so a null result there shows the server ended
		// the session.
		assertTrue(sessions.logout(session));
		assertNull(documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session), "no document after the log-out");
	}

	@Test
	void sessionRetrievesTwoDocumentsUntilItsLogoutInVersion4060() throws Exception {
		SessionClient sessions = new SessionClient() {
			@Override
			protected void setConnectionProperties(BindingProvider port) {
				sendTo(port, url("IPack4060"));
			}
		};
		DocumentClient documents = new DocumentClient() {
			@Override
			protected void setConnectionProperties(BindingProvider port) {
				sendTo(port, url("IPack4060"));
			}
		};
		assertTrue(new com.lanbelor.ipack.ws._4060.client.WSDLurl().getSessionServiceWSDL().toString().contains("/classes/"), "the shipped WSDL");

		String session = sessions.login("scanner", "secret", "KH01");
		// The 4060 client returns the content behind getBytes() as an object with an input stream,
		// which is read fully for the comparison.
		assertArrayEquals(DOCUMENTS[0], documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session).getBytes().getInputStream().readAllBytes());
		assertArrayEquals(DOCUMENTS[1], documents.retrieve("1.2.3.9.100.2", "A1", "4711", "1.2.3.9", session).getBytes().getInputStream().readAllBytes());
		assertTrue(sessions.logout(session));
		assertNull(documents.retrieve("1.2.3.9.100.1", "A1", "4711", "1.2.3.9", session), "no document after the log-out");
	}
}
