/*
 * Runs the configuration reader service against an in-memory LDAP server on the loopback address,
 * filled from an LDIF resource. Setup starts the server on a free port and writes an
 * ldap.properties file with host, port, base and bind account into a temporary directory. It then
 * points the server config directory property at that directory and has the shared LDAP connection
 * client reload, so later connections from the service and from ConfigurationManager2 reach this
 * server. Each service is built while user.home names a temporary home, and the tests look there
 * for the files the service writes.
 */
package com.lanbelor.gwt.configuration.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.xml.reader.XmlReader;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration editor's reads of the LDAP configuration, against UnboundID's in-memory LDAP
 * server on localhost.
 */
class ConfigurationReaderServiceImplTest {

	/**
	 * The base DN, from which the admin bind DN and the module configuration DN are built.
	 */
	private static final String BASE = "o=spirit,c=at";

	@TempDir
	static Path configDir;

	@TempDir
	static Path home;

	/**
	 * Shared by all tests and shut down after the last one.
	 */
	private static InMemoryDirectoryServer server;

	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// Without a schema the server does no schema checks, so the LDIF entries and the entry
		// added by a test are accepted as they are.
		config.setSchema(null);
		// Port 0 lets the system choose a free port, which getListenPort later reads back for the
		// properties file.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// The true argument clears the directory before the LDIF is imported.
		server.importFromLDIF(true, new LDIFReader(ConfigurationReaderServiceImplTest.class.getClassLoader().getResourceAsStream("ldap/spirit-configuration.ldif")));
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
		// The property has to be set before updateLdapConnection so the client reads the file
		// written above; it is cleared after all tests so later test classes do not see it.
		System.setProperty("jboss.server.config.dir", configDir.toString());
		LdapConnectionClient.getInstance().updateLdapConnection();
	}

	@AfterAll
	static void stopServer() {
		System.clearProperty("jboss.server.config.dir");
		server.shutDown(true);
	}

	/**
	 * Swaps user.home only while the constructor runs and restores it in finally, even if the
	 * constructor throws; the files expected under the temporary home show that the service takes
	 * its home path at construction.
	 */
	private static ConfigurationReaderServiceImpl service() {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			return new ConfigurationReaderServiceImpl();
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void storedConfigurationIsReadByItsDn() throws Exception {
		ConfigurationReaderServiceImpl service = service();
		// the old reader stores the packaged configuration when none is stored yet
		GwtConfiguration old = service.retrieveOldConfiguration("HttpServerNetwork").getInternalMap().get("HttpServerNetwork");
		assertTrue(old.document.contains("8081"));

		// the module configuration of the LDIF
		String[] stored = Arrays.stream(service.retrieveConfigurationList()).filter(row -> row[2].equals("Spirit JBoss Instance")).findFirst().orElseThrow();
		// The result's map is keyed by the display name from the third column, and its entry must
		// carry the DN and object name of the row.
		GwtConfiguration read = service.retrieveConfiguration(stored[0], stored[1], stored[2], null, null, false, false)
				.getInternalMap().get("Spirit JBoss Instance");
		assertEquals(stored[0], read.dn);
		assertEquals(stored[1], read.object_name);
		assertTrue(read.document.startsWith("<"));
	}

	@Test
	void embeddedFilesAreWrittenOnlyIntoTheFileshare() throws Exception {
		// Both embedded files carry the same Base64 content, so the written file can be compared
		// with the decoded text.
		String content = Base64.getEncoder().encodeToString("certificate".getBytes(StandardCharsets.UTF_8));
		ConfigurationData data = new ConfigurationData("FileTest", "FileTest", "1");
		// One file name stays inside the fileshare and the other climbs out of it with ../.
		data.setSpiritConfigurationData(new Configuration("FileTest", null, null, new XmlReader().read("<configuration>"
				+ "<configurationNode name='Files'><entry name='Files' uid='Files'>"
				+ "<file key='Cert' value='cert.pem'><base64 value='" + content + "'/></file>"
				+ "<file key='Evil' value='../evil.pem'><base64 value='" + content + "'/></file>"
				+ "</entry></configurationNode></configuration>")));
		// The entry is stored below the module configuration branch before the service reads it.
		data.createDN("ou=module,ou=Configuration,ou=Tiani-Spirit," + BASE);
		ConfigurationManager2 manager = new ConfigurationManager2();
		LdapContext context = manager.openConnection();
		// Closing in finally keeps a failed add from leaving the connection open.
		try {
			manager.addLdapEntry(context, data.getDN(), data.getLdapAttributes());
		} finally {
			context.close();
		}

		service().retrieveConfiguration(data.getDN(), "FileTest", "FileTest", null, null, false, false);
		// The fileshare lies under the temporary home that the service was built with.
		Path fileshare = home.resolve(".Example-Vendor/jboss/fileshare");
		assertEquals("certificate", Files.readString(fileshare.resolve("cert.pem")));
		// Resolving the climbing name against the fileshare checks exactly where that file would
		// land; only the plain name may be written.
		assertFalse(Files.exists(fileshare.resolve("../evil.pem")));
	}
}
