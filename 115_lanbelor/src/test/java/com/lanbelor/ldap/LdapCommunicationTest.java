/*
 * Runs the LDAP client code end to end against an in-memory directory server that is started once
 * for the whole class on the loopback address. startServer seeds a base entry, a people unit and
 * two person entries, writes a properties file with the server's port and admin credentials into a
 * temporary directory, and then points the configuration system property at that directory, so the
 * connection client, the action handler and the password policy tool all read that file. An
 * operation interceptor records the control OIDs of every search and the modifications of every
 * modify in two static collections, which the tests inspect afterwards. stopServer clears the
 * property and shuts the server down.
 */
package com.lanbelor.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.control.password.PasswordPolicyControl;
import com.lanbelor.ldap.connection.module.DirectoryClientCreator;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;
import com.lanbelor.ldap.objectclass.core.Person;
import com.lanbelor.ldap.objectclass.inetorgperson.InetOrgPerson;
import com.lanbelor.ldap.tool.PasswordPolicyActivation;
import com.lanbelor.susi.core.directory.Directory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.OperationType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LDAP connection, actions, typed object classes and the password policy tool against UnboundID's
 * in-memory server on localhost. The connection configuration is the JBoss ldap.properties the
 * reader finds through jboss.server.config.dir.
 */
class LdapCommunicationTest {

	/**
	 * The directory suffix: every seeded DN, the base_dn property and every expected DN hang under
	 * it.
	 */
	private static final String BASE = "o=spirit,c=at";

	@TempDir
	static Path configDir;

	private static InMemoryDirectoryServer server;
	/**
	 * Filled on the server's request threads while the tests read it, and never cleared, so it
	 * gathers OIDs from every search made during the class.
	 */
	private static final List<String> searchControls = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by target DN, so a later modify of the same DN replaces the earlier list; only the
	 * password policy test clears it before use.
	 */
	private static final Map<String, List<Modification>> modifications = new ConcurrentHashMap<>();

	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// The same DN and password pair is written below as root_dn and root_password, so the
		// configured bind succeeds.
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// Port 0 lets the system choose a free port; the real port is read back with getListenPort
		// once listening has started.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// writes need a bound user, so they prove the bind with the configured password
		config.setAuthenticationRequiredOperationTypes(OperationType.ADD, OperationType.MODIFY, OperationType.DELETE);
		// Interceptors see each request before the server handles it, so the recorded data is what
		// the client sent, not what was stored.
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSearchRequest(InMemoryInterceptedSearchRequest request) {
				request.getRequest().getControlList().forEach(c -> searchControls.add(c.getOID()));
			}

			@Override
			public void processModifyRequest(InMemoryInterceptedModifyRequest request) {
				modifications.put(request.getRequest().getDN(), request.getRequest().getModifications());
			}
		});
		server = new InMemoryDirectoryServer(config);
		// A parent entry must exist before its children are added, so the order is base, then
		// unit, then persons.
		server.add("dn: " + BASE, "objectClass: organization", "o: spirit");
		server.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
		// Only this entry carries a userPassword; the password policy test expects a modification
		// for this DN alone.
		server.add("dn: cn=Anna Berger,ou=people," + BASE, "objectClass: person", "cn: Anna Berger", "sn: Berger",
				"userPassword: anna-pw");
		server.add("dn: cn=Max Kurz,ou=people," + BASE, "objectClass: person", "cn: Max Kurz", "sn: Kurz");
		server.startListening();

		Properties properties = new Properties();
		properties.setProperty("host", "localhost");
		// The port is known only after startListening has bound it, which is why the file is
		// written after the server starts.
		properties.setProperty("port", "" + server.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		try (OutputStream out = new FileOutputStream(configDir.resolve("ldap.properties").toFile())) {
			properties.store(out, null);
		}
		// Set last, once the file exists, so that configuration read during the tests finds
		// ldap.properties in this directory.
		System.setProperty("jboss.server.config.dir", configDir.toString());
	}

	@AfterAll
	static void stopServer() {
		// Cleared first so that test classes run later in the same JVM do not read this temporary
		// directory.
		System.clearProperty("jboss.server.config.dir");
		server.shutDown(true);
	}

	@Test
	void connectionFromConfigurationStoresPasswordEncrypted() throws Exception {
		// Getting the connection makes the client read the file; afterwards the test expects
		// root_password to have been rewritten with the {spirit} prefix and without the plain
		// text.
		assertTrue(LdapConnectionClient.getInstance().getLdapConnection() instanceof SimpleLdapConnection);

		Properties stored = new Properties();
		try (InputStream in = new FileInputStream(configDir.resolve("ldap.properties").toFile())) {
			stored.load(in);
		}
		assertTrue(stored.getProperty("root_password").startsWith("{spirit}"));
		assertFalse(stored.getProperty("root_password").contains("secret"));
	}

	@Test
	void typedEntryIsAddedReadModifiedAndRemoved() throws Exception {
		LdapActionHandler handler = new LdapActionHandler();
		// The context binds with the configured admin credentials; without that bind, the add,
		// modify and delete below would be refused because the server requires authentication for
		// them.
		LdapContext dctx = handler.openConnection();
		try {
			InetOrgPerson person = new InetOrgPerson("Jane Doe", new String[] { "Doe" }, "jdoe", "pw", Person.PWD_PLAIN_ENCODING);
			person.setHomePostalAdress(new String[] { "Hauptplatz 1, Graz" });
			person.createDN("ou=people," + handler.getBaseDN());
			String dn = person.getDN();
			// The typed object supplies the attributes; the DN comes from createDN under the
			// people unit.
			handler.addLdapEntry(dctx, dn, person.getLdapAttributes());

			// Reading the entry back through the typed constructor checks that uid and the postal
			// address survive the round trip.
			InetOrgPerson read = new InetOrgPerson(dn, handler.getLdapEntry(dctx, dn));
			assertEquals("jdoe", read.getUid()[0]);
			assertEquals("Hauptplatz 1, Graz", read.getHomePostalAdress()[0]);

			BasicAttributes change = new BasicAttributes();
			change.put(new BasicAttribute("mail", "jane.doe@example.org"));
			handler.modifyLdapEntry(dctx, dn, change, false);
			Map<String, Attributes> found = handler.getLdapEntries(dctx, handler.getBaseDN(), "(mail=jane.doe@example.org)");
			// After the modify adds a mail value, a subtree search with that filter must find
			// exactly this one entry.
			assertEquals(1, found.size());

			assertTrue(handler.removeLdapEntryAndSubtree(dctx, dn));
			assertTrue(handler.getLdapEntries(dctx, handler.getBaseDN(), "(uid=jdoe)").isEmpty());
		} finally {
			handler.closeConnection();
		}
		// Checked after the connection is closed; any search in the class that carried the
		// password policy control satisfies this assertion.
		assertTrue(searchControls.contains(PasswordPolicyControl.OID));
	}

	@Test
	void serverTimeOfAnEntryIsReadAsUtcInAnyZone() {
		// The default zone is global to the JVM, so it is saved here and restored in finally.
		TimeZone zone = TimeZone.getDefault();
		// With a non-UTC default zone, parsing that used the local zone would give a different
		// instant; the trailing Z of the generalized time must win.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
		try {
			BasicAttributes entry = new BasicAttributes();
			entry.put(new BasicAttribute("pwdChangedTime", "20240101120000Z"));
			assertEquals(Instant.parse("2024-01-01T12:00:00Z"), new Person("cn=Max Kurz,ou=people," + BASE, entry).getPwdChangedTime().toInstant());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void clearedSingleValuesReadAsNoValue() {
		InetOrgPerson person = new InetOrgPerson();
		person.setDisplayName("Jane Doe");
		person.clearDisplayName();
		assertNull(person.getDisplayName());

		Person locked = new Person();
		locked.setPwdAccountLockedTime(new java.util.Date());
		// Setting a lock time and then clearing it must read back as null rather than as an empty
		// value.
		locked.clearPwdAccountLockedTime(null);
		assertNull(locked.getPwdAccountLockedTime());
	}

	@Test
	void passwordPolicyActivationRewritesStoredPasswords() throws Exception {
		// Cleared first so that only the modifications made by activate are counted, whatever
		// tests ran before.
		modifications.clear();
		new PasswordPolicyActivation().activate();

		List<Modification> anna = modifications.get("cn=Anna Berger,ou=people," + BASE);
		// The test expects exactly one modification for the entry that has a password:
		// userPassword written with its unchanged plain value, which the server still holds
		// afterwards.
		assertEquals(1, anna.size());
		assertEquals("userPassword", anna.get(0).getAttributeName());
		assertEquals("anna-pw", anna.get(0).getValues()[0]);
		assertEquals("anna-pw", server.getEntry("cn=Anna Berger,ou=people," + BASE).getAttributeValue("userPassword"));
	}

	@Test
	void directoryClientBindsWithDirectorySettings() throws Exception {
		Directory directory = new Directory("ldap", "ldap://localhost:" + server.getListenPort() + "/" + BASE, BASE,
				"cn=admin," + BASE, "wrong", null, false);
		try {
			new DirectoryClientCreator().getDirectoryClient(directory, null);
			// AssertionError is not a NamingException, so it escapes the catch below and fails the
			// test.
			throw new AssertionError("bind with a wrong password succeeded");
		} catch (NamingException e) {
			// invalid credentials
		}

		directory = new Directory("ldap", "ldap://localhost:" + server.getListenPort() + "/" + BASE, BASE,
				"cn=admin," + BASE, "secret", null, false);
		// With the right password, the context is rooted at BASE from the URL, so the relative
		// name below resolves under it.
		LdapContext ctx = new DirectoryClientCreator().getDirectoryClient(directory, null);
		try {
			assertEquals("Berger", ctx.getAttributes("cn=Anna Berger,ou=people").get("sn").get());
		} finally {
			ctx.close();
		}
	}
}
