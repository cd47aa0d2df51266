/*
 * The test EHR application is started once. A plain session is registered for a proxy user, and
 * the RPC service is called as a servlet would call it, with a fake request bound to that session
 * id. The decision point is then run alone, with a lambda as decider.
 */
package com.lanbelor.gwt.authorizationservice.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.FakeServlet;
import com.lanbelor.gwt.authorization.client.Authorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint.AuthorizationDecisionPoint;
import com.lanbelor.gwt.authorizationservice.authorizationdecisions.SpiritGwtApplicationAuthorizationDecisions;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The authorization RPC answers the roles of the application's "Roles" code system for the session's user;
 * the decision point fills the map from a decider.
 */
class AuthorizationRequestServiceImplTest {

	@BeforeAll
	static void start() throws Exception {
		EhrBaseTestApp.start();
	}

	/**
	 * Only the role, the organisation OID and hashCode are answered; hashCode uses the proxy's
	 * identity. Every other method answers null.
	 */
	private static EhrBaseUser user(String role) {
		return (EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> {
					switch (m.getName()) {
						case "getLoginRole": return role;
						case "getLoginOrganisationOID": return "1.2.40.0.34.99";
						case "hashCode": return System.identityHashCode(p);
						default: return null;
					}
				});
	}

	@Test
	void requestAuthorizationAnswersTheRolesOfTheUser() throws Exception {
		EhrSessionBase session = new EhrPlainSession("auth-s1");
		session.setUsr(user("Doctor"));
		EhrApplication.getInstance().addEhrSession(session);
		// The instance initializer binds a fake request for session auth-s1, the one registered
		// above, to perThreadRequest, so the service finds that user. Init names the application
		// whose decisions apply.
		AuthorizationRequestServiceImpl service = new AuthorizationRequestServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(FakeServlet.request(FakeServlet.session("auth-s1"), Map.of()));
			}
		};
		service.init(FakeServlet.config(Map.of("applicationName", "SpiritHealthPortal")));

		Authorization authorization = service.requestAuthorization();

		assertTrue(authorization.get("patient.read"));
		assertTrue(authorization.get("patient.write"));
		assertTrue(authorization.get("document.read"));
		assertFalse(authorization.get("document.write"));
		// and the EHR portal's rules of the role: all that its screens ask
		assertTrue(authorization.get("PatientQuery") && authorization.get("PatientIdentityFeedMerge") && authorization.get("DoublettenManagement"));
		// 40 is the size of the whole map for Doctor, including both the read/write entries and
		// the portal's module rules.
		assertEquals(40, authorization.size());
	}

	@Test
	void decisionPointAsksTheDeciderForEachDecision() throws Exception {
		Authorization authorization = new Authorization();

		// The decider grants only the dashboard rule's action and resource pair. It is passed null
		// for the first two arguments.
		new AuthorizationDecisionPoint((t, user, action, resource) -> ModuleAuthorizationRule.ACCESS_MODULE_DASHBOARD.getAction().equals(action)
				&& ModuleAuthorizationRule.ACCESS_MODULE_DASHBOARD.getResource().equals(resource))
				.decideAccessTo(null, null, authorization, new SpiritGwtApplicationAuthorizationDecisions());

		assertTrue(authorization.get(ModuleAuthorizationRule.ACCESS_MODULE_DASHBOARD.name()));
		assertFalse(authorization.get(ModuleAuthorizationRule.ACCESS_MODULE_AUDIT_VIEWER.name()));
		// Every decision of the set gets an entry, 14 in all, and only the dashboard's entry is
		// true.
		assertEquals(14, authorization.size());
	}
}
