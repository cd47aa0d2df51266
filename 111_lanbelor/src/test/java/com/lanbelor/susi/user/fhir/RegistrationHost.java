/*
 * Builds a complete registration host for tests. It loads an UnboundID in-memory LDAP server from
 * an LDIF file, writes ldap.properties into the given directory and points jboss.server.config.dir
 * there after clearing the LdapConnectionClient singleton. It then starts a GreenMail SMTP server
 * on a free port and rewrites the SusiRegistration.xml resource with free ports and the given FHIR
 * URLs before starting SusiMain on it. url finds a running service's address, and post and get
 * exchange FHIR JSON. close stops everything and restores the property and the singleton, so one
 * instance should be closed before the next is built.
 */
package com.lanbelor.susi.user.fhir;

import ca.uhn.fhir.context.FhirContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.config.interfaces.email.EmailCfg;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.COBClassModelHttp;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.user.fhir.config.UserInformationCfgImpl;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.hl7.fhir.instance.model.api.IBaseResource;

/**
 * Test support: the shipped SusiRegistration configuration in the susi stand-in host (free ports),
 * with an in-memory LDAP server (UnboundID, the shipped LDIF with its covidstayfree tree) for the user checks and an SMTP
 * test server (GreenMail) receiving the confirmation emails. The FHIR endpoints of the document
 * service are given by the test.
 */
class RegistrationHost implements AutoCloseable {

	/**
	 * Root of the LDAP directory and of its admin bind DN.
	 */
	static final String BASE = "o=spirit,c=at";
	static final FhirContext CTX = FhirContext.forR4();
	/**
	 * One client shared by all requests of all tests.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	final InMemoryDirectoryServer ldap;
	final GreenMail mail;
	final SusiMain<SusiBaseService> host;
	private final Field clientInstance;
	/**
	 * The singleton present before construction, put back by close.
	 */
	private final Object previousClient;

	RegistrationHost(Path dir, String pdqmUrl, String mhdUrl) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// Port 0 on loopback; the real port is read after startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// A null schema turns off schema checking, so LDIF entries load whatever object classes
		// they use.
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		// Relative path, resolved against the working directory of the test run.
		ldap.importFromLDIF(true, "149_lanbelor/src/main/resources/ldap/spirit-configuration.ldif");
		ldap.startListening();
		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		properties.setProperty("port", "" + ldap.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		try (OutputStream out = Files.newOutputStream(dir.resolve("ldap.properties"))) {
			properties.store(out, null);
		}
		// the LDAP connection client is a singleton read from jboss.server.config.dir: put back afterwards
		clientInstance = LdapConnectionClient.class.getDeclaredField("instance");
		clientInstance.setAccessible(true);
		previousClient = clientInstance.get(null);
		// Cleared so the client is created again from the properties written above rather than
		// reused.
		clientInstance.set(null, null);
		System.setProperty("jboss.server.config.dir", dir.toString());

		int smtpPort;
		// GreenMail and the configuration need a concrete number, so a free one is found by
		// opening and closing a socket.
		try (ServerSocket s = new ServerSocket(0)) {
			smtpPort = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();

		String cfg;
		try (InputStream in = RegistrationHost.class.getClassLoader().getResourceAsStream("cs/SusiRegistration.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Any port from 8100 to 8199 becomes 0, so port="8106" turns into port="0"; url later
		// reads the port actually bound from the service.
		cfg = cfg.replaceAll("port=\"81\\d\\d\"", "port=\"0\"").replace("port=\"2525\"", "port=\"" + smtpPort + "\"")
				.replace("http://localhost:8106/fhir", pdqmUrl).replace("http://localhost:8107/fhir", mhdUrl);
		Path file = dir.resolve("SusiRegistration.xml");
		Files.writeString(file, cfg);
		COBClassModelHttp.init();
		UserInformationCfgImpl.init();
		EmailCfg.init();
		SamlArtifactCache.init();
		// Built from the rewritten file, not the classpath resource.
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "SusiRegistration");
		host.start();
	}

	String url(String serviceKey) {
		for (SusiBaseService s : host.services()) {
			SusiHttpService service = (SusiHttpService) s;
			if (service.getKey().equals(serviceKey)) return "http://localhost:" + service.port() + service.getAttrVal("path");
		}
		throw new IllegalArgumentException(serviceKey);
	}

	static HttpResponse<String> post(String url, IBaseResource resource) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/fhir+json")
				.POST(HttpRequest.BodyPublishers.ofString(CTX.newJsonParser().encodeResourceToString(resource))).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String url) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).header("Accept", "application/fhir+json").GET().build(), HttpResponse.BodyHandlers.ofString());
	}

	@Override
	public void close() throws Exception {
		// The host stops first, while the LDAP and SMTP servers it uses are still up.
		host.stop();
		mail.stop();
		ldap.shutDown(true);
		System.clearProperty("jboss.server.config.dir");
		clientInstance.set(null, previousClient);
	}
}
