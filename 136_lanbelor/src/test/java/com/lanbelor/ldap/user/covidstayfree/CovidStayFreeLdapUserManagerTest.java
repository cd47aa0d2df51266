/*
 * Tests the CovidStayFree LDAP user manager against an UnboundID in-memory directory on the
 * loopback address. startServer builds the whole tree once for the class and starts the listener.
 * It then writes an ldap.properties for the manager's default constructor and points the manager
 * at the same server through changeLdapConnection. All tests share that one server and manager, so
 * state left by one test stays visible to the next; they use distinct usernames and object names
 * to stay apart. stopServer undoes the two pieces of global state that setup changes, the system
 * property and the connection client singleton, and then stops the server.
 */
package com.lanbelor.ldap.user.covidstayfree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.config.LdapConfigurationProperties;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;
import com.lanbelor.ldap.objectclass.core.GroupOfNames;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerEvent;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerOrganization;
import com.lanbelor.ldap.user.exception.WrongPasswordException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager against UnboundID's in-memory LDAP server on localhost, holding the CovidStayFree tree
 * (schema checking off: the site schema with the covidStayFree object classes is not available).
 */
class CovidStayFreeLdapUserManagerTest {

	/**
	 * Suffix of every DN in the tests; the admin bind DN hangs directly under it.
	 */
	private static final String BASE = "o=spirit,c=at";
	/**
	 * Parent of the Organizer and Patient organisations; the expected user DN in the patient test
	 * is built from it.
	 */
	private static final String ROOT = "ou=organisation,ou=covidstayfree," + BASE;

	@TempDir
	static Path configDir;

	private static InMemoryDirectoryServer server;
	/**
	 * Handle on LdapConnectionClient's private static instance field; together with previousClient
	 * it lets stopServer put back whatever singleton existed before this class ran.
	 */
	private static Field clientInstance;
	private static Object previousClient;
	private static CovidStayFreeLdapUserManager manager;

	/**
	 * Order matters here: the tree must exist and the server must listen before the properties
	 * file gets its port, and the file and system property must be in place before the manager is
	 * constructed.
	 */
	@BeforeAll
	static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.addAdditionalBindCredentials("cn=admin," + BASE, "secret");
		// Port 0 lets the system pick a free port; the real one is only known from getListenPort
		// once startListening has run.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// A null schema turns off schema checking, so entries can use attributes and object
		// classes the server does not define.
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		// Entries are added parent first, because an LDAP server rejects an entry whose parent
		// does not exist.
		server.add("dn: " + BASE, "objectClass: organization", "o: spirit");
		server.add("dn: ou=covidstayfree," + BASE, "objectClass: organizationalUnit", "ou: covidstayfree");
		server.add("dn: " + ROOT, "objectClass: organizationalUnit", "ou: organisation");
		// Both organisations get a users and a roles unit; only Organizer also gets the
		// organizations and events units added below.
		for (String o : new String[] { "Organizer", "Patient" }) {
			server.add("dn: o=" + o + "," + ROOT, "objectClass: organization", "o: " + o);
			server.add("dn: ou=users,o=" + o + "," + ROOT, "objectClass: organizationalUnit", "ou: users");
			server.add("dn: ou=roles,o=" + o + "," + ROOT, "objectClass: organizationalUnit", "ou: roles");
		}
		server.add("dn: ou=organizations,o=Organizer," + ROOT, "objectClass: organizationalUnit", "ou: organizations");
		server.add("dn: ou=events,o=Organizer," + ROOT, "objectClass: organizationalUnit", "ou: events");
		for (String role : new String[] { "OrganizerAdministrator", "OrganizerUser" }) {
			// Each role group gets a placeholder member so it is never empty; the roles test later
			// expects exactly these two groups.
			server.add("dn: cn=" + role + ",ou=roles,o=Organizer," + ROOT, "objectClass: groupOfNames", "cn: " + role,
					"name: " + role, "member: cn=dummyMemberToBeNotEmpty");
		}
		// Listening starts only after the tree is complete, so no client sees a partial tree.
		server.startListening();

		// the default constructor reads the JBoss ldap.properties through the connection client
		// singleton; it is put back as it was afterwards, so other tests keep their own server
		Properties properties = new Properties();
		// These values mirror the configuration handed to SimpleLdapConnection below, so both
		// connections reach the same server with the same admin bind.
		properties.setProperty("host", "localhost");
		// getListenPort is read only now, after startListening, so it holds the chosen port.
		properties.setProperty("port", "" + server.getListenPort());
		properties.setProperty("base_dn", BASE);
		properties.setProperty("root_dn", "cn=admin," + BASE);
		properties.setProperty("root_password", "secret");
		properties.setProperty("authentication", "simple");
		try (OutputStream out = new FileOutputStream(configDir.resolve("ldap.properties").toFile())) {
			properties.store(out, null);
		}
		// The field is static, so get and set pass null as the target object.
		clientInstance = LdapConnectionClient.class.getDeclaredField("instance");
		clientInstance.setAccessible(true);
		previousClient = clientInstance.get(null);
		// Tells the default constructor which directory to read ldap.properties from; it is
		// cleared in stopServer.
		System.setProperty("jboss.server.config.dir", configDir.toString());
		manager = new CovidStayFreeLdapUserManager();
		// Replaces the manager's connection with one built directly from the test values, so the
		// tests do not depend on what the singleton picked up.
		manager.changeLdapConnection(new SimpleLdapConnection(new LdapConfigurationProperties("localhost",
				server.getListenPort(), BASE, "cn=admin," + BASE, "secret", "simple", false, null)));
	}

	@AfterAll
	static void stopServer() throws Exception {
		// Cleanup mirrors setup: the property and the singleton are restored first, then
		// shutDown(true) also closes connections still open to the server.
		System.clearProperty("jboss.server.config.dir");
		clientInstance.set(null, previousClient);
		server.shutDown(true);
	}

	/**
	 * Builds a minimal user without a uniqueIdentifier, so the manager has to supply one when
	 * adding it. The mail is derived from the username, which keeps email lookups distinct between
	 * users.
	 */
	private static CovidStayFreeKeycloakUser newUser(String username, String password) {
		CovidStayFreeKeycloakUser user = new CovidStayFreeKeycloakUser();
		user.setUsername(username);
		user.setGivenName("Eva");
		user.setSurname("Huber");
		user.setMail(username + "@example.org");
		user.addUserPassword(password, null);
		return user;
	}

	/**
	 * Walks one patient through add, lookup by username, uniqueIdentifier and email, update and
	 * removal.
	 */
	@Test
	void patientUserIsAddedFoundUpdatedAndRemoved() throws Exception {
		CovidStayFreeKeycloakUser user = manager.addUserPatient(newUser("eva", "pw-eva"));
		// The returned user carries the generated uniqueIdentifier as its RDN, below ou=users of
		// the Patient organisation.
		assertEquals("uniqueIdentifier=" + user.getUniqueIdentifier() + ",ou=users,o=Patient," + ROOT, user.getDN());

		CovidStayFreeKeycloakUser found = manager.getUserPatientForUsername("eva");
		assertEquals(user.getUniqueIdentifier(), found.getUniqueIdentifier());
		assertEquals(found.getUniqueIdentifier(), manager.getUserForUniqueIdentifier(user.getUniqueIdentifier()).getUniqueIdentifier());
		// A patient is not found through the organizer lookup, so the two organisations are
		// searched separately.
		assertNull(manager.getUserOrganizerForUsername("eva"));

		found.setMail("eva.huber@example.org");
		// The email lookup only succeeds if updateUser wrote the changed mail attribute to the
		// directory.
		manager.updateUser(found);
		assertEquals("eva.huber@example.org", manager.getUserPatientForEmail("eva.huber@example.org").getMail());

		// a filter value with special characters is escaped, not read as filter syntax
		assertNull(manager.getUserPatientForUsername("*"));

		// After a successful removal the username lookup comes back null.
		assertTrue(manager.removeUser(found));
		assertNull(manager.getUserPatientForUsername("eva"));
	}

	/**
	 * Reads the raw userPassword from the server, bypassing the manager, to check its stored form,
	 * and then exercises the old-password check on change.
	 */
	@Test
	void passwordIsStoredAsSaltedSha512AndVerifiedOnChange() throws Exception {
		CovidStayFreeKeycloakUser user = manager.addUserOrganizer(newUser("otto", "first"));
		String stored = server.getEntry(user.getDN()).getAttributeValue("userPassword");
		// "{SSHA512}" is 9 characters long, so substring(9) is the Base64 part. Decoded it has 64
		// digest bytes plus an 8 byte salt, 72 in all.
		assertTrue(stored.startsWith("{SSHA512}"), stored);
		// 64 digest bytes and an 8 byte salt
		assertEquals(72, java.util.Base64.getDecoder().decode(stored.substring(9)).length);

		CovidStayFreeKeycloakUser read = manager.getUserOrganizerForUsername("otto");
		// A wrong old password throws WrongPasswordException, and the check below shows the stored
		// value is left untouched.
		assertThrows(WrongPasswordException.class, () -> manager.updateUserPassword(read, "wrong", "second"));
		assertEquals(stored, server.getEntry(user.getDN()).getAttributeValue("userPassword"));

		manager.updateUserPassword(read, "first", "second");
		String changed = server.getEntry(user.getDN()).getAttributeValue("userPassword");
		// After a successful change the value is again salted SHA-512 and differs from the first
		// one.
		assertTrue(changed.startsWith("{SSHA512}") && !changed.equals(stored), changed);
		// the new value verifies: changing again with it as the old password passes
		manager.updateUserPassword(manager.getUserOrganizerForUsername("otto"), "second", "third");

		// The test kit ids are written by updateTestKitIds and read back in order from a fresh
		// lookup.
		read.setTestKitId(new String[] { "KIT-1", "KIT-2" });
		manager.updateTestKitIds(read);
		assertArrayEquals(new String[] { "KIT-1", "KIT-2" }, manager.getUserOrganizerForUsername("otto").getTestKitIds());
		manager.removeUser(read);
	}

	/**
	 * Creates an organization and an event owned by it, then links a user to both and grants a
	 * role. Membership is checked on the raw directory entries; the test ends by removing the
	 * event.
	 */
	@Test
	void organizerEventsMembershipAndRoles() throws Exception {
		CovidStayFreeOrganizerOrganization organization = new CovidStayFreeOrganizerOrganization();
		organization.setName("Testzentrum Nord");
		organization = manager.addOrganizer(organization);
		assertEquals("Testzentrum Nord", manager.getOrganizerForUniqueIdentifier(organization.getUniqueIdentifier()).getName());

		CovidStayFreeOrganizerEvent event = new CovidStayFreeOrganizerEvent();
		event.setName("Konzert");
		event.setStartDate("20240601");
		event.setEndDate("20240602");
		event = manager.addEvent(event, organization);
		// The event's owner attribute holds the DN of the organization it was added to.
		assertEquals(organization.getDN(), manager.getEventForUniqueIdentifier(event.getUniqueIdentifier()).getOwner());
		// each date in its own attribute of the directory
		assertEquals("20240601", server.getEntry(event.getDN()).getAttributeValue("startDate"));
		assertEquals("20240602", server.getEntry(event.getDN()).getAttributeValue("endDate"));

		CovidStayFreeKeycloakUser user = manager.addUserOrganizer(newUser("olga", "pw-olga"));
		manager.addUserToOrganizer(user, organization);
		manager.addEventToOrganizer(event, organization);
		manager.addUserToEvent(user, event);

		// The organization's member attribute lists both the user's DN and the event's DN.
		List<String> members = Arrays.asList(server.getEntry(organization.getDN()).getAttributeValues("member"));
		assertTrue(members.contains(user.getDN()) && members.contains(event.getDN()), members.toString());
		// The user's events are found through the membership set up just above, so exactly the one
		// event comes back.
		List<CovidStayFreeOrganizerEvent> events = manager.getEventsForUser(user);
		assertEquals(1, events.size());
		assertEquals("Konzert", events.get(0).getName());

		List<GroupOfNames> roles = manager.getRolesOrganizer();
		// Exactly the two role groups seeded in startServer.
		assertEquals(2, roles.size());
		manager.addUserToRole(user, manager.getRoleOrganizerForName("OrganizerAdministrator"));
		assertTrue(Arrays.asList(server.getEntry("cn=OrganizerAdministrator,ou=roles,o=Organizer," + ROOT)
				.getAttributeValues("member")).contains(user.getDN()));

		// Once the event is removed, the user's event list is empty.
		assertTrue(manager.removeEvent(event));
		assertTrue(manager.getEventsForUser(user).isEmpty());
	}
}
