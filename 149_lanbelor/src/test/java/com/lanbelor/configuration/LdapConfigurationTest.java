/*
 * Tests the LDAP-backed configuration code against an in-memory UnboundID directory server that
 * listens on the loopback address. The server is created once for the whole class and is never
 * reset between tests, so any entry one test writes stays visible to the tests that follow.
 * startServer imports the LDIF resource and adds one organisation entry and one user entry. It
 * then writes an ldap.properties file that points at the server, exposes its directory through the
 * jboss.server.config.dir system property, and refreshes the shared LdapConnectionClient. Each
 * test then reads, writes or merges configurations through the client, the managers,
 * HirachicalConfiguration or the configurators, and checks what ends up stored.
 */
package com.lanbelor.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.configuration.base.HL7SocketNetwork;
import com.lanbelor.configuration.base.HttpServerNetwork;
import com.lanbelor.configuration.base.configurator.HL7SocketNetworkConfigurator;
import com.lanbelor.configuration.base.configurator.HttpServerNetworkConfigurator;
import com.lanbelor.configuration.client.LdapConfigurationClient;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.manager.ConfigurationManager;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.xml.reader.XmlReader;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configuration read, write, merge and the configurators against UnboundID's in-memory LDAP
 * server on localhost, loaded from the LDIF shipped with the library.
 */
class LdapConfigurationTest {

	/**
	 * The root DN of the in-memory server. The organisation DN and the user DN sit under it and
	 * are passed as the organisation and user levels of a configuration.
	 */
	private static final String BASE = "o=spirit,c=at";
	private static final String ORGANISATION = "o=Example Hospital," + BASE;
	private static final String USER = "cn=Jane Doe," + BASE;

	/**
	 * Static, so JUnit creates the directory once for the whole class and it already exists when
	 * startServer writes ldap.properties into it.
	 */
	@TempDir
	static Path configDir;

	private static InMemoryDirectoryServer server;

	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// These admin credentials are written below as root_dn and root_password.
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// A null schema turns off schema checking, so the imported LDIF and the organization and
		// person entries are not validated.
		config.setSchema(null);
		// Port 0 lets the operating system pick a free port. The real port is only known once
		// listening starts, which is why the properties are written after startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		// The true flag clears all existing entries before the import. The organisation and user
		// entries are therefore added afterwards; adding them first would wipe them out.
		server.importFromLDIF(true, new LDIFReader(LdapConfigurationTest.class.getClassLoader().getResourceAsStream("ldap/spirit-configuration.ldif")));
		server.add("dn: " + ORGANISATION, "objectClass: organization", "o: Example Hospital");
		server.add("dn: " + USER, "objectClass: person", "cn: Jane Doe", "sn: Doe");
		server.startListening();

		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		// The port chosen at startListening, for example 38921 if that is the one the system
		// assigned.
		properties.setProperty("port", "" + server.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		// The file goes into the temporary directory that the next step publishes as
		// jboss.server.config.dir.
		try (OutputStream out = new FileOutputStream(configDir.resolve("ldap.properties").toFile())) {
			properties.store(out, null);
		}
		System.setProperty("jboss.server.config.dir", configDir.toString());
		// Runs last, once the server is listening and both the file and the system property exist.
		LdapConnectionClient.getInstance().updateLdapConnection();
	}

	@AfterAll
	static void stopServer() {
		// Clears the property so that later test classes in the same JVM do not point at the
		// deleted temporary directory. shutDown(true) also closes any connections that are still
		// open.
		System.clearProperty("jboss.server.config.dir");
		server.shutDown(true);
	}

	@Test
	void clientReadsAndWritesWithConcurrencyCheck() throws Exception {
		LdapConfigurationClient client = new LdapConfigurationClient();
		Configuration first = client.getConfiguration("SampleApplication", null, null);
		// A second read of the same entry. It keeps the state from before the write below and is
		// used later as the out-of-date copy.
		Configuration stale = client.getConfiguration("SampleApplication", null, null);
		assertEquals("Sample Application", first.getStringValue(new String[] { "General" }, "Title"));

		first.getConfigElementContainingKey(new String[] { "General" }, "Title").setValue("Changed");
		Thread.sleep(5);
		client.writeConfiguration(first, true);
		assertEquals("Changed", client.getConfiguration("SampleApplication", null, null).getStringValue(new String[] { "General" }, "Title"));

		// stale was read before first was written back, so writing it now is rejected with
		// ConcurrentModificationException.
		assertThrows(ConcurrentModificationException.class, () -> client.writeConfiguration(stale, true));
		// a configuration that is not stored for the organisation is reported as unavailable
		assertThrows(ConfigurationAvailabilityException.class, () -> client.getConfiguration("SampleApplication", ORGANISATION, null));
	}

	@Test
	void managerReloadsStoredConfigurationOrStoresThePackagedOne() throws Exception {
		ConfigurationManager manager = new ConfigurationManager();
		// nothing stored yet: the packaged config/HttpServerNetwork.xml is written as default
		Configuration created = manager.reloadConfigurationFor("HttpServerNetwork");
		// The value built from the packaged default, read as an int under the HttpServer node.
		assertEquals(8081, created.getIntValue(new String[] { "HttpServer" }, "Port"));
		Configuration stored = new LdapConfigurationClient().getConfiguration("HttpServerNetwork", null, null);
		// The copy that was stored in LDAP by the reload above, read as a string under the nested
		// HttpServer/HttpServer path.
		assertEquals("8081", stored.getStringValue(new String[] { "HttpServer", "HttpServer" }, "Port"));
	}

	@Test
	void hierarchyMergesLevelsAndWritesEachPart() throws Exception {
		// Four levels of one configuration named "Merged": root, site (organisation only), user
		// (user only), and user-and-site, which holds an empty General node.
		Configuration root = configuration("Merged", null, null, "<entry name='General' uid='a'><textField key='Title' value='root'/></entry>"
				+ "<entry name='Other' uid='b'><textField key='Timeout' value='10'/></entry>");
		Configuration site = configuration("Merged", ORGANISATION, null, "<entry name='General' uid='a'><textField key='Title' value='site'/></entry>");
		Configuration user = configuration("Merged", null, USER, "<entry name='Other' uid='b'><textField key='Timeout' value='20'/></entry>");
		Configuration userSite = configuration("Merged", ORGANISATION, USER, "");
		HirachicalConfiguration hierarchy = new HirachicalConfiguration("Merged", root, site, user, userSite);

		Configuration merged = hierarchy.getUserSiteConfiguration();
		// The site level's "site" overrides the root's "root".
		assertEquals("site", merged.getStringValue(new String[] { "General" }, "Title"));
		// Timeout is 10 at root and 20 at user level, and the merge yields 20. The path names the
		// configurationNode General, not the entry called Other.
		assertEquals(20, merged.getIntValue(new String[] { "General" }, "Timeout"));

		// Changes only the site level. The root level still holds "root" afterwards.
		hierarchy.setChangesToSiteConfiguration(new ConfigEntry(new XmlReader().read(
				"<entry name='General' uid='a'><textField key='Title' value='site changed'/></entry>").getDocumentElement()));
		assertEquals("site changed", hierarchy.getSiteConfiguration().getStringValue(new String[] { "General" }, "Title"));

		// Writes each level back to LDAP. The reads below fetch each level on its own to check
		// that it was stored separately.
		hierarchy.writeAll(null);
		LdapConfigurationClient client = new LdapConfigurationClient();
		assertEquals("site changed", client.getConfiguration("Merged", ORGANISATION, null).getStringValue(new String[] { "General" }, "Title"));
		assertEquals("root", client.getConfiguration("Merged", null, null).getStringValue(new String[] { "General" }, "Title"));
		assertEquals(20, client.getConfiguration("Merged", null, USER).getIntValue(new String[] { "General" }, "Timeout"));
	}

	@Test
	void configuratorsReadStoredOrCreateDefaultModules() throws Exception {
		HttpServerNetwork http = new HttpServerNetworkConfigurator().configure();
		assertEquals("localhost", http.getHost());
		// createHttpUrl is given "app" and createHttpsUrl is given "/app", and both produce a URL
		// ending in /app.
		assertEquals("http://localhost:8080/app", http.createHttpUrl("app"));
		assertEquals("https://localhost:8443/app", http.createHttpsUrl("/app"));

		// no HL7 socket stored: created from the packaged default, filled by its default configurator
		HL7SocketNetwork socket = new HL7SocketNetworkConfigurator().configure();
		assertEquals(2399, socket.getPort());
		assertFalse(socket.isSecure());
		// The configurator stored the new HL7 socket, so its DN appears in the first column of a
		// row of the manager's configuration list.
		assertTrue(Arrays.stream(new ConfigurationManager2().getConfigurationList()).anyMatch(row -> row[0].equals(socket.getDN())));
		// Reading the same DN again must give the same host as the freshly created instance.
		HL7SocketNetwork again = new HL7SocketNetworkConfigurator().configureInstance(socket.getDN());
		assertEquals(socket.getHost(), again.getHost());
	}

	@Test
	void clientConfigurationMergesOrganisationLevel() throws Exception {
		ConfigurationManager2 manager = new ConfigurationManager2();
		// the default level is created from the packaged configuration, the site level is stored
		ConfigurationData root = manager.getClientConfiguration(new ConfigurationData("HttpServerNetwork", "Client Http", "1"), ORGANISATION, null)
				.getMergedConfiguration();
		ConfigurationData site = new ConfigurationData("HttpServerNetwork", "Client Http", "1");
		// Site-level data for the organisation that overrides the HttpServer port with 9090.
		site.setSpiritConfigurationData(new Configuration("Client Http", ORGANISATION, null, new XmlReader().read("<configuration>"
				+ "<configurationNode name='HttpServer'><entry name='HttpServer' uid='HttpServer'><textField key='Port' value='9090'/></entry>"
				+ "</configurationNode></configuration>")));
		// The site entry is placed under ou=client,ou=Configuration within the organisation entry.
		site.createDN("ou=client,ou=Configuration," + ORGANISATION);
		LdapContext dctx = manager.openConnection();
		// The connection is closed in the finally block even if adding the entry fails.
		try {
			manager.addLdapEntry(dctx, site.getDN(), site.getLdapAttributes());
		} finally {
			dctx.close();
		}

		ConfigurationData merged = manager.getClientConfiguration(new ConfigurationData("HttpServerNetwork", "Client Http", "1"), ORGANISATION, null)
				.getMergedConfiguration();
		// Once the site entry exists, the merge takes its port 9090.
		assertEquals(9090, merged.getSpiritConfigurationData().getIntValue(new String[] { "HttpServer" }, "Port"));
		assertEquals(site.getDN(), merged.getDN());
		// The merged DN now differs from the one reported when only the default level existed.
		assertNotEquals(root.getDN(), merged.getDN());
	}

	/**
	 * Wraps the given entry XML in a configuration with a single configurationNode named General.
	 * An empty string gives an empty node.
	 */
	private static Configuration configuration(String name, String organisation, String user, String entries) throws Exception {
		return new Configuration(name, organisation, user, new XmlReader().read(
				"<configuration><configurationNode name='General'>" + entries + "</configurationNode></configuration>"));
	}
}
