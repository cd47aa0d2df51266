/*
 * Runs the user management plugin against the in-memory LDAP directory of UserLdapTestServer,
 * whose entries all tests read. The order of setup matters: the directory's constructor clears the
 * LdapConnectionClient singleton and points jboss.server.config.dir at its own ldap.properties,
 * and only then does EhrBaseTestApp start. Each test gets a plugin access from access(), which
 * registers a new session under its own id, and sends requests built by request(). Other tests
 * reach the same data through the RPC servlet, the organisation DTO mapper and the UserOrgs code
 * system.
 */
package com.lanbelor.ehr.base.plugin.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.utilities.OrgUserValueSetUtil;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.server.EhrRS_UserManagementImpl;
import com.lanbelor.ehr.base.plugin.user.mapper.ExtendedOrganisation;
import com.lanbelor.ehr.base.plugin.user.mapper.SpiritOrganisationClientDtoMapper;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user management plugin as the web app runs it (useLdap of cs/EhrBase.xml): the users and organisations of the
 * start's LDAP (UserLdapTestServer), the organisation mapping and the UserOrgs code system built from them.
 */
class UserManagementEBPTest {

	/**
	 * Shared by all tests: created once in start() and shut down in stop().
	 */
	private static UserLdapTestServer ldap;

	@BeforeAll
	static void start() throws Exception {
		// Must come before the app starts, so the plugins' managers find the directory's settings
		// instead of a previously built client.
		ldap = new UserLdapTestServer();
		EhrBaseTestApp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// Puts back the earlier config dir and LDAP client, then shuts the directory down.
		ldap.stop();
	}

	/**
	 * The session's user is always "doctor"; the caller's one-element locale array is what the
	 * proxy's setLocale writes to, so a test can read back the language set. Each call needs a
	 * fresh session id, since the sessions accumulate in the one EhrApplication instance.
	 */
	private static UserManagementEBPAccess access(String sessionId, Locale[] locale) throws Exception {
		EhrSessionBase session = new EhrPlainSession(sessionId);
		session.setUsr(UserLdapTestServer.user("doctor", locale));
		EhrApplication.getInstance().addEhrSession(session);
		return (UserManagementEBPAccess) session.getPluginAccess(UserManagementEBPCreator.PLUGIN_NAME);
	}

	private static UserRq request(String uid, String organisationName) {
		SpiritUserClientDto user = new SpiritUserClientDto();
		// A null uid becomes an empty array; a null organisation name leaves the login
		// organisation unset, which the tests use to provoke EhrException.
		user.setUid(uid == null ? new String[0] : new String[] { uid });
		if (organisationName != null) {
			SpiritOrganisationClientDto organisation = new SpiritOrganisationClientDto();
			organisation.setOrganisationName(organisationName);
			user.setLoginOrganisation(organisation);
		}
		return new UserRq(user);
	}

	@Test
	void usersOfAnOrganisationAreListedWithoutBinaryData() throws Exception {
		UserManagementEBPAccess access = access("um-s1", new Locale[1]);

		UserMultiRsp rsp = access.getUsersRelatedToOrganization(request(null, "Sample Hospital"));

		// Only "doctor" belongs to Sample Hospital in the directory.
		assertEquals(1, rsp.getUsers().length);
		assertEquals("doctor", rsp.getUsers()[0].getUid()[0]);
		assertEquals("Berger", rsp.getUsers()[0].getSurname()[0]);
		assertEquals("1.2.3.4.5.6", rsp.getUsers()[0].getLoginOrganisation().getOid());
		// the organisation asked for among her organisations, by which the author's person list picks her
		assertArrayEquals(new String[] { "Sample Hospital" }, rsp.getUsers()[0].getOrganisation());
		// The photo is left out of list results.
		assertNull(rsp.getUsers()[0].getJpegPhoto());
		// An unknown organisation and a missing one both fail with EhrException.
		assertThrows(EhrException.class, () -> access.getUsersRelatedToOrganization(request(null, "No Such Hospital")));
		assertThrows(EhrException.class, () -> access.getUsersRelatedToOrganization(request(null, null)));
	}

	@Test
	void userIsReadByUidWithItsLoginOrganisationAndSetsTheClientLanguage() throws Exception {
		Locale[] locale = new Locale[1];
		UserManagementEBPAccess access = access("um-s2", locale);

		SpiritUserClientDto user = access.getUserForUid(request("doctor", "Sample Hospital")).getUser();
		// The DTO just read is sent back, so the language comes from the user's own entry; the
		// proxy stores it in locale[0], checked as "de" below.
		access.setClientLanguage(new UserRq(user));

		assertEquals("Anna", user.getGivenName()[0]);
		assertEquals("Sample Hospital", user.getLoginOrganisation().getOrganisationName());
		// The login organisation's password is not handed out.
		assertNull(user.getLoginOrganisation().getUserPassword());
		assertEquals("de", locale[0].getLanguage());
		assertThrows(EhrException.class, () -> access.getUserForUid(request(null, null)));
		// A request with no uid and one with an unknown uid both fail.
		assertThrows(EhrException.class, () -> access.getUserForUid(request("nobody", null)));
	}

	/** The RPC servlet serving the request of an HTTP session whose EHR session has a logged-in user. */
	static class TestServlet extends EhrRS_UserManagementImpl {
		private static final long serialVersionUID = 1L;

		TestServlet(String httpSessionId) throws Exception {
			// Initialised with an empty servlet config.
			init(FakeServlet.config(Map.of()));
			// A fresh ThreadLocal, filled on the constructing thread, so the servlet's calls must
			// run on that same thread to see the request.
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(FakeServlet.request(FakeServlet.session(httpSessionId), Map.of("user-agent", "gwt-test")));
		}
	}

	@Test
	void browserReadsUsersOfTheLoginOrganisation() throws Exception {
		// Registers session "um-rpc" so the servlet, built with an HTTP session of that id, finds
		// its logged-in user; the returned access itself is not needed.
		access("um-rpc", new Locale[1]);
		TestServlet servlet = new TestServlet("um-rpc");

		// Reading by uid works without a login organisation, unlike listing by organisation.
		assertEquals("Berger", servlet.getUserForUID(request("doctor", null)).getUser().getSurname()[0]);
		assertEquals(1, servlet.getUsersRelatedToOrganization(request(null, "Sample Hospital")).getUsers().length);
	}

	@Test
	void organisationMapsToItsDtoAndBackWithTheDescriptionAttributes() throws Exception {
		Organization organisation = new Organization("o=Clinic,o=spirit,c=at", "Clinic");
		// Key=value entries feed the DTO's fields; the bare "Participant" entry comes out as
		// displayable being true.
		organisation.setDescription(new String[] { "OID=1.2.40.0.1", "IDIssuer=ISS", "eMail=clinic@localhost", "URL=http://localhost/clinic", "Participant" });
		SpiritOrganisationClientDtoMapper mapper = new SpiritOrganisationClientDtoMapper();

		SpiritOrganisationClientDto dto = mapper.toDto(organisation);
		// Renamed before mapping back, so the name checked below must come from the DTO, not from
		// the original entry.
		dto.setOrganisationName("Clinic Two");
		ExtendedOrganisation back = (ExtendedOrganisation) mapper.fromDto(dto);

		assertEquals("1.2.40.0.1", dto.getOid());
		assertEquals("ISS", dto.getIdIssuer());
		assertEquals("clinic@localhost", dto.getEmail());
		assertEquals("http://localhost/clinic", dto.getUrl());
		assertTrue(dto.isDisplayableBooleanValue());
		assertEquals("Clinic Two", back.getName());
		// The name is the first caret-separated field and the OID the tenth, after nine carets.
		assertEquals("Clinic Two^^^^^^^^^1.2.40.0.1", back.getXONFormat());
		assertTrue(back.getLdapAttributes().get("description").contains("URL=http://localhost/clinic"));
		assertTrue(back.getLdapAttributes().get("description").contains("displayable"));
	}

	@Test
	void userOrgsCodeSystemHoldsOrganisationsUsersUnitsAndCategories() throws Exception {
		// Builds the UserOrgs code system from the directory into CSStoreImpl's map.
		OrgUserValueSetUtil.initOrgUserValueSet(new STLSoapSysOut());

		COB cs = (COB) CSStoreImpl.instance().getMapCS().get(CodeSystemDef.UserOrgs.getName());
		COB organisations = (COB) cs.getCP("Organizations");
		COB users = (COB) cs.getCP("Users");

		assertEquals("Sample Hospital", organisations.getCI("1.2.3.4.5.6").getAttrVal("display"));
		// The unit list is written with single quotes around each unit name.
		assertEquals("'Cardiology'", organisations.getCI("1.2.3.4.5.6").getAttrVal("unites"));
		assertEquals("1.2.3.4.5.6", users.getCI("doctor").getAttrVal("organizations"));
		assertEquals("Hospital", ((COB) cs.getCP("OrganizationUnits")).getCI("Cardiology").getAttrVal("categories"));
		assertTrue(((COB) cs.getCP("BusinessCategory")).ciExists("Hospital"));
	}
}
