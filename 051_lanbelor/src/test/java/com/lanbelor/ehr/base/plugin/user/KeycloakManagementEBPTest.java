/*
 * Starts the directory server and the web app once for the class. Each test builds a session with
 * newSession, which registers it with EhrApplication, asks it for the plugin's access object and
 * calls its methods directly; the last test goes through HTTP log-in and RPC instead. Users
 * created with newUser stay in the directory for the rest of the class, so every test uses uids
 * and session ids of its own. Lookups that find nothing and refused requests surface as
 * EhrException, or as RpcException over HTTP.
 */
package com.lanbelor.ehr.base.plugin.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_KeycloakManagement;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Keycloak management plugin as the web app runs it: found by its PluginCfg.xml, configured by its entry of
 * cs/EhrBase.xml (mandatory fields, password rules), its handler reading and writing the users of the Keycloak user
 * directory in the start's LDAP (UserLdapTestServer); its users log in through the web app's log-in and read and
 * change themselves through its RPC service.
 */
class KeycloakManagementEBPTest {

	private static UserLdapTestServer ldap;

	@BeforeAll
	static void start() throws Exception {
		// The directory comes up before the app, whose plugin handler reads and writes it.
		ldap = new UserLdapTestServer();
		EhrBaseTestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		ldap.stop();
	}

	private static EhrSessionBase newSession(String id, String userId) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		// Without a user id the session has no logged-in user, which the add and lookup calls do
		// not need. The logged-in-user calls act on the user set here.
		if (userId != null)
			session.setUsr(UserLdapTestServer.user(userId, new Locale[1]));
		EhrApplication.getInstance().addEhrSession(session);
		return session;
	}

	private static KeycloakManagementEBPAccess access(EhrSessionBase session) throws Exception {
		return (KeycloakManagementEBPAccess) session.getPluginAccess(KeycloakManagementEBPCreator.PLUGIN_NAME);
	}

	private static KeycloakUserRequest newUser(String uid, String password) {
		KeycloakUserRequest rq = new KeycloakUserRequest();
		rq.setUid(uid);
		rq.setPassword(password);
		rq.setSurname("Huber");
		rq.setName("Eva");
		rq.setPatientID("P-" + uid);
		rq.setKvnr("K" + uid);
		rq.setBirthdate("19800102");
		rq.setMail(uid + "@localhost");
		rq.setPhone("+43 1 " + uid);
		// Every value is derived from uid, so users of different tests never clash. For eva1 the
		// kvnr is Keva1 and the identification entry starts with ref-eva1, the part
		// getUserForIdentification later finds the user by.
		rq.setIdentification(new ArrayList<String>(List.of("ref-" + uid + ";case-" + uid + ";;0;NEW")));
		return rq;
	}

	@Test
	void addedUserIsFoundByEachOfItsIdentifiers() throws Exception {
		KeycloakManagementEBPAccess access = access(newSession("kc-s1", null));
		String id = access.addUser(newUser("eva1", "Secret-1"), null).getUniqueIdentifier();

		KeycloakUserRequest byKvnr = new KeycloakUserRequest();
		byKvnr.setKvnr("Keva1");
		byKvnr.setBirthdate("19800102");
		KeycloakUserRequest byIdentification = new KeycloakUserRequest();
		byIdentification.setIdentification(List.of("ref-eva1"));

		// A newUser request without password serves as the lookup request; each lookup must return
		// the unique identifier addUser gave.
		assertEquals(id, access.getUserForUid(newUser("eva1", null), null).getUniqueIdentifier());
		// KeycloakUserUtil turns the e-mail lookup's response back into a request, and the
		// unique-identifier lookup then finds the same user by it.
		KeycloakUserResponse found = access.getUserForUniqueIdentifier(KeycloakUserUtil.createKeycloakUserRequest(
				access.getUserForEMail(newUser("eva1", null), null)), null);
		assertEquals(id, found.getUniqueIdentifier());
		assertEquals("Huber", found.getSurname());
		assertEquals("P-eva1", found.getPatientID());
		assertEquals(id, access.getUserForKvnrBirthdate(byKvnr, null).getUniqueIdentifier());
		assertEquals(id, access.getUserForPhone(newUser("eva1", null), null).getUniqueIdentifier());
		assertEquals(id, access.getUserForIdentification(byIdentification, null).getUniqueIdentifier());

		byKvnr.setBirthdate(null);
		// The kvnr lookup needs the birthdate as well; with the birthdate removed, the same kvnr
		// no longer finds the user.
		assertThrows(EhrException.class, () -> access.getUserForKvnrBirthdate(byKvnr, null));
		// An unknown uid raises EhrException rather than giving null.
		assertThrows(EhrException.class, () -> access.getUserForUid(newUser("nobody", null), null));
	}

	@Test
	void userIsUpdatedAndItsPasswordChangedOnlyWithTheCurrentOne() throws Exception {
		KeycloakManagementEBPAccess access = access(newSession("kc-s2", null));
		KeycloakUserResponse added = access.addUser(newUser("eva2", "Secret-2"), null);
		// Read straight from the directory through KeycloakManager: the password is stored hashed
		// with the SSHA512 scheme prefix, not as given.
		assertTrue(new KeycloakManager().getUserForUID("eva2").getUserPassword()[0].startsWith("{SSHA512}"));

		// as 041 changes a user: the request built from the response, identification entries removed
		KeycloakUserRequest update = KeycloakUserUtil.createKeycloakUserRequest(added);
		update.setPhone("+43 1 999");
		update.setIdentification(new ArrayList<String>());
		KeycloakUserResponse updated = access.updateUser(update, null);
		assertEquals("+43 1 999", updated.getPhone());
		// Emptying the list removes the identification entries, and the response then holds null;
		// untouched fields such as mail keep their values.
		assertNull(updated.getIdentification());
		assertEquals("eva2@localhost", updated.getMail());

		KeycloakUserRequest password = new KeycloakUserRequest();
		password.setUniqueIdentifier(added.getUniqueIdentifier());
		password.setPassword("Wrong-2");
		password.setPasswordChange("Newer-22");
		// A wrong current password is refused even with an acceptable new one.
		assertThrows(EhrException.class, () -> access.updatePassword(password, null));
		password.setPassword("Secret-2");
		password.setPasswordChange("short");
		// The right current password is not enough when the new one breaks the configured password
		// rules.
		assertThrows(EhrException.class, () -> access.updatePassword(password, null));
		password.setPasswordChange("Newer-22");
		access.updatePassword(password, null);
		// After a successful change, the new password is the current one that the next change must
		// give.
		password.setPassword("Newer-22");
		password.setPasswordChange("Newest-222");
		assertEquals(added.getUniqueIdentifier(), access.updatePassword(password, null).getUniqueIdentifier());
	}

	@Test
	void userWithoutAMandatoryFieldOrAGoodPasswordIsNotAdded() throws Exception {
		KeycloakManagementEBPAccess access = access(newSession("kc-s3", null));
		KeycloakUserRequest noKvnr = newUser("eva3", "Secret-3");
		// A blank kvnr counts as missing, so the mandatory-field check fails.
		noKvnr.setKvnr(" ");
		KeycloakUserRequest noDigit = newUser("eva3", "Secret-three");

		assertThrows(EhrException.class, () -> access.addUser(noKvnr, null));
		// This user differs from an accepted one only in its password, which has no digit.
		assertThrows(EhrException.class, () -> access.addUser(noDigit, null));
		access.addUser(newUser("eva3", "Secret-3"), null);
		// Once eva3 exists, adding the same uid again is refused.
		assertThrows(EhrException.class, () -> access.addUser(newUser("eva3", "Secret-3"), null));
	}

	@Test
	void loggedInUserReadsAndChangesItsOwnPassword() throws Exception {
		String id = access(newSession("kc-s4", null)).addUser(newUser("eva4", "Secret-4"), null).getUniqueIdentifier();
		// The second session gets the unique identifier as its user id; the logged-in-user calls
		// must resolve it to eva4.
		KeycloakManagementEBPAccess access = access(newSession("kc-s5", id));

		KeycloakUserRequest rq = new KeycloakUserRequest();
		rq.setPassword("Secret-4");
		rq.setPasswordChange("Newer-44");

		assertEquals("eva4", access.getLoggedInUser(null).getUid());
		assertEquals(id, access.updatePasswordOfLoggedInUser(rq, null).getUniqueIdentifier());
		// Sending the same request again fails, since its current password is now the old one.
		assertThrows(EhrException.class, () -> access.updatePasswordOfLoggedInUser(rq, null));
	}

	@Test
	void usersOfTheWebAppsLogInReadThemselvesAndChangeTheirPassword() throws Exception {
		WebAppTestServer web = WebAppTestServer.start();
		for (String uid : new String[] { "eva6", "eva7" }) {
			String id = access(newSession("kc-" + uid, null)).addUser(newUser(uid, "Secret-6"), null).getUniqueIdentifier();
			// the log-in's user id is the Keycloak user's unique identifier
			HttpClient user = WebAppLogIn.client(web, id, "Eva Huber", "Patient");
			KeycloakUserRequest rq = new KeycloakUserRequest();
			rq.setPassword("Secret-6");
			rq.setPasswordChange("Newer-66");

			// web.call invokes the named method of EhrRS_KeycloakManagement through the client of
			// this log-in and returns its result as Object, hence the cast.
			assertEquals(uid, ((KeycloakUserResponse) web.call(user, EhrRS_KeycloakManagement.class, "getLoggedInUser")).getUid());
			assertEquals(id, ((KeycloakUserResponse) web.call(user, EhrRS_KeycloakManagement.class, "updatePasswordOfLoggedInUser", rq)).getUniqueIdentifier());
			// the password is not the current one any more
			assertThrows(RpcException.class, () -> web.call(user, EhrRS_KeycloakManagement.class, "updatePasswordOfLoggedInUser", rq));
		}
	}
}
