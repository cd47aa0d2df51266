/*
 * Starts one in-memory LDAP server for the class, loads it from the packaged LDIF, and writes an
 * ldap.properties pointing at it into a temporary directory. It then sets jboss.server.config.dir
 * to that directory and has LdapConnectionClient update its connection. The tests call the service
 * implementations directly against that shared directory, so entries created in one test remain
 * visible to the others. The tests that create entries use their own instance names, and those
 * needing HTTP start their own local servers and stop them in finally.
 */
package com.lanbelor.gwt.configuration.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.configuration.abstrac.VerifyEntryClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.gwt.upload.server.UploadService;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import jakarta.servlet.MultipartConfigElement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration tool's RPC services against UnboundID's in-memory LDAP server on localhost, loaded with the
 * LDIF that ./start loads: configuration edits written and read back, delete, entry verification, actions, value
 * lists (the tool's actor lists among them).
 */
class ConfigurationServicesTest {

	/**
	 * The suffix served by the LDAP server, also used to build the admin bind DN.
	 */
	private static final String BASE = "o=spirit,c=at";
	/**
	 * A single entry with one text field, Port, used by the verification and action tests.
	 */
	private static final String ENTRY = "<entry name='HttpServer' uid='HttpServer'><textField key='Port' value='8080'/></entry>";

	@TempDir
	static Path configDir;

	@TempDir
	static Path home;

	private static InMemoryDirectoryServer server;

	@BeforeAll
	static void startLdap() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// A null schema turns off UnboundID's schema checking, so the LDIF's entries load without
		// their object classes being defined.
		config.setSchema(null);
		// Listens on the loopback address at port 0, i.e. a free port, which getListenPort reports
		// below.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// Passing true clears the server's entries before the import, so it starts from the LDIF's
		// content alone.
		server.importFromLDIF(true, new LDIFReader(ConfigurationServicesTest.class.getClassLoader().getResourceAsStream("ldap/spirit-configuration.ldif")));
		server.startListening();
		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		properties.setProperty("port", "" + server.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		try (OutputStream out = new FileOutputStream(configDir.resolve("ldap.properties").toFile())) {
			properties.store(out, null);
		}
		// Must be set before updateLdapConnection, which runs next and is meant to pick up the
		// properties file in this directory.
		System.setProperty("jboss.server.config.dir", configDir.toString());
		LdapConnectionClient.getInstance().updateLdapConnection();
	}

	@AfterAll
	static void stopLdap() {
		// Cleared so that later test classes in the same JVM do not see the deleted temporary
		// directory.
		System.clearProperty("jboss.server.config.dir");
		server.shutDown(true);
	}

	private static GwtConfiguration read(String dn, String object, String instance, boolean client) throws Exception {
		// The result map is keyed by instance name, so get(instance) picks the requested
		// configuration; the remaining arguments are passed as null or false.
		return new ConfigurationReaderServiceImpl().retrieveConfiguration(dn, object, instance, null, null, false, client).getInternalMap().get(instance);
	}

	@Test
	void editsOfAModuleAndAClientConfigurationAreWrittenToLdapAndReadBack() throws Exception {
		ConfigurationWriterServiceImpl writer = new ConfigurationWriterServiceImpl();

		// the module configuration of the LDIF
		String dn = Arrays.stream(new ConfigurationReaderServiceImpl().retrieveConfigurationList()).filter(row -> row[2].equals("Spirit JBoss Instance"))
				.findFirst().orElseThrow()[0];
		GwtConfiguration module = read(dn, "HttpServerNetwork", "Spirit JBoss Instance", false);
		// Edited as plain text; if the document lacked value="8080", nothing would change and the
		// read-back assertion would fail.
		module.document = module.document.replace("value=\"8080\"", "value=\"9090\"");
		writer.submitConfiguration(module);
		String stored = read(dn, "HttpServerNetwork", "Spirit JBoss Instance", false).document;
		assertTrue(stored.contains("value=\"9090\"") && !stored.contains("value=\"8080\""), stored);

		// a client configuration, created from the packaged one on its first read
		GwtConfiguration client = read(null, "HL7SocketNetwork", "HL7 Client", true);
		assertEquals("client", client.configuration_type);
		client.document = client.document.replace("value=\"2399\"", "value=\"2400\"");
		writer.submitConfiguration(client);
		// Read back through the DN that the first read assigned to the new client configuration.
		assertTrue(read(client.dn, "HL7SocketNetwork", "HL7 Client", false).document.contains("value=\"2400\""));
	}

	@Test
	void deleteRemovesTheConfigurationEntry() throws Exception {
		// Reading with a null DN under an unused instance name creates the entry, so its DN must
		// then appear in the configuration list.
		GwtConfiguration created = read(null, "HL7SocketNetwork", "HL7 Delete", false);
		assertTrue(Arrays.stream(new ConfigurationReaderServiceImpl().retrieveConfigurationList()).anyMatch(row -> row[0].equals(created.dn)));
		new ConfigurationWriterServiceImpl().deleteConfiguration(created.dn);
		assertFalse(Arrays.stream(new ConfigurationReaderServiceImpl().retrieveConfigurationList()).anyMatch(row -> row[0].equals(created.dn)));
	}

	@Test
	void anUploadedFileIsEmbeddedAsBase64WhenTheConfigurationIsWritten() throws Exception {
		// user.home points at the temporary directory for this test only and is restored in
		// finally, so other tests see the original value.
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		Server jetty = new Server();
		try {
			ServerConnector connector = new ServerConnector(jetty);
			connector.setHost("localhost");
			jetty.addConnector(connector);
			ServletContextHandler context = new ServletContextHandler();
			ServletHolder upload = new ServletHolder(new UploadService());
			// Without a multipart configuration the servlet container would not parse the form
			// parts; uploaded parts are staged in the temporary directory.
			upload.getRegistration().setMultipartConfig(new MultipartConfigElement(home.toString()));
			context.addServlet(upload, "/configuration/UploadService");
			jetty.setHandler(context);
			jetty.start();
			// A hand-built multipart body with boundary "b" whose file name carries a Windows
			// path. The answer names only cert.pem, so the directory part is dropped.
			String body = "--b\r\nContent-Disposition: form-data; name=\"uploadFormElement\"; filename=\"C:\\certs\\cert.pem\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\ncertificate\r\n--b--\r\n";
			HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + connector.getLocalPort()
					+ "/configuration/UploadService")).header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals("File cert.pem uploaded", answer.body());

			// the file entry of a configuration names the uploaded file; writing stores its content with it
			GwtConfiguration created = read(null, "HL7SocketNetwork", "HL7 File", false);
			created.document = created.document.replace("</entry>", "<file key=\"Cert\" description=\"Certificate\" value=\"cert.pem\"/></entry>");
			new ConfigurationWriterServiceImpl().submitConfiguration(created);
			String stored = read(created.dn, "HL7SocketNetwork", "HL7 File", false).document;
			// The stored document must embed the uploaded bytes in Base64: "certificate" encodes
			// as Y2VydGlmaWNhdGU=.
			assertTrue(stored.contains("<base64 value=\"" + Base64.getEncoder().encodeToString("certificate".getBytes(StandardCharsets.UTF_8)) + "\""), stored);
		} finally {
			jetty.stop();
			System.setProperty("user.home", userHome);
		}
	}

	/** An entry check of the kind a configuration names in its verifyClass attribute. */
	public static class PortVerification extends VerifyEntryClass {
		@Override
		public String verify(ConfigEntry entry) throws Exception {
			// parseInt throws NumberFormatException for a value that is not a number, e.g. "80a".
			// Returning null marks the entry as valid.
			Integer.parseInt(entry.getStringValue("Port"));
			return null;
		}
	}

	@Test
	void entryVerificationRunsTheNamedCheckAndRefusesAClassThatIsNoCheck() throws Exception {
		EntryVerificationServiceImpl service = new EntryVerificationServiceImpl();
		assertEquals(EntryVerificationServiceImpl.SUCCESS, service.verifyEntry(PortVerification.class.getName(), ENTRY));
		// The check's own exception reaches the caller unchanged rather than being turned into an
		// answer string.
		assertThrows(NumberFormatException.class, () -> service.verifyEntry(PortVerification.class.getName(), ENTRY.replace("8080", "80a")));
		// a value provider named where a check belongs
		assertThrows(ClassCastException.class, () -> service.verifyEntry("com.lanbelor.gwt.language.server.LanguageProvider", ENTRY));
	}

	@Test
	void anActionUrlIsPostedTheEntry() throws Exception {
		AtomicReference<String> posted = new AtomicReference<>();
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system
		// default.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/reload", exchange -> {
			posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends the status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.createContext("/failing", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		http.start();
		try {
			String answer = new ActionServiceImpl().actionEntry("http://localhost:" + http.getAddress().getPort() + "/reload", ENTRY);
			assertEquals("SUCCESS", answer);
			// The body is form-encoded, so URL-decoding it yields "entry=" followed by the exact
			// XML that was passed in.
			assertEquals("entry=" + ENTRY, URLDecoder.decode(posted.get(), StandardCharsets.UTF_8));
			// an action that fails on its server is no success
			assertThrows(IOException.class, () -> new ActionServiceImpl().actionEntry("http://localhost:" + http.getAddress().getPort() + "/failing", ENTRY));
		} finally {
			http.stop(0);
		}
	}

	@Test
	void valueListsComeFromTheNamedProvider() {
		// Element 1 of each row holds the language code, so German must be offered.
		String[][] languages = new ValueLoaderServiceImpl().retrieveValuesFromClass("com.lanbelor.gwt.language.server.LanguageProvider");
		assertTrue(Arrays.stream(languages).anyMatch(row -> row[1].equals("de")), Arrays.deepToString(languages));
		// the configuration tool's actor list of the network tab: label, DN, object, instance of each stored one
		String[][] actors = new ValueLoaderServiceImpl().retrieveValuesFromClass("com.lanbelor.configuration.provider.HttpServerNetworkProvider");
		// Each row holds the label, the DN starting with the instance's own name, and then the
		// object name, as the comment above lists them.
		assertTrue(Arrays.stream(actors).anyMatch(row -> row[0].equals("Spirit JBoss Instance") && row[1].startsWith("spiritConfigurationInstance=Spirit JBoss Instance,")
				&& row[2].equals("HttpServerNetwork")), Arrays.deepToString(actors));
		// a provider class that cannot be loaded gives no values
		assertThrows(IllegalArgumentException.class, () -> new ValueLoaderServiceImpl().retrieveValuesFromClass("com.lanbelor.configuration.provider.NoSuchProvider"));
	}
}
