/*
 * Runs the user profile plugin inside a test web app against local services. start builds those
 * services first: an LDAP server, an HTTP SMS gateway that records each request, a GreenMail SMTP
 * server and a SAML artifact issuer. It then registers the SMS, e-mail and user profile plugin
 * elements and only after that starts the web app. Each test creates Keycloak users with addUser
 * and acts either as a logged-in web client or through a session whose user is a proxy. Codes are
 * read back from the recorded SMS, and mailed links are followed to the issuer to fetch the
 * assertion they point to. start must run before any test; each started resource is handed to
 * cfg.start, and stop only calls cfg.close.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckPhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileWaitForDataChangeRsp;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The user profile plugin as the web app runs it: found by its PluginCfg.xml, configured by its UserProfileEBP element
 * (the shipped one with the test's endpoints), calling the Keycloak management plugin (users in the start's LDAP), the
 * SMS plugin (a gateway on localhost keeping the messages), the e-mail plugin (GreenMail on localhost) and the SAML
 * artifact issuer stand-in; called through its RPC service by users of the web app's log-in and through its plugin access.
 */
class UserProfileEBPTest {

	private static UserLdapTestServer ldap;
	private static EhrApplication app;
	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	private static HttpServer gateway;
	private static GreenMail mail;
	private static SamlArtifactIssuerStandIn issuer;
	/**
	 * Written by the gateway's handler thread and read by the test thread, hence a copy-on-write
	 * list. It keeps the decoded queries in arrival order, and code() reads only the last one.
	 */
	private static final List<String> sms = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		cfg.start(ldap::stop);
		// Port 0 lets the system choose a free port; the chosen one is read back with
		// gateway.getAddress().getPort() when the SMS endpoint URL is built.
		gateway = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		gateway.createContext("/sms", exchange -> {
			// Keeps the whole URL-decoded query. code() expects it to begin with "SMS=Code " and
			// to contain "RECEIVER=<number>&".
			sms.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
			// The length 2 announced here must match the two bytes of "OK" written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		gateway.start();
		cfg.start(() -> gateway.stop(0));
		int smtp;
		// Binding to port 0 and closing again yields a port number that GreenMail and the
		// EmailServerConfiguration string can both be given up front.
		try (ServerSocket s = new ServerSocket(0)) {
			smtp = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// These credentials are the user and password the EmailServerConfiguration below logs in
		// with.
		mail.setUser("portal@localhost", "portal", "secret");
		mail.start();
		cfg.start(mail::stop);
		issuer = cfg.start(new SamlArtifactIssuerStandIn(0));

		Path dir = Files.createTempDirectory("userprofile");
		// The template's "please open ${link}" is what assertionOfLastMail cuts the link out of.
		Files.writeString(dir.resolve("confirm.txt"), "Dear ${givenName} ${familyName}, please open ${link}");
		System.setProperty("userProfileTestTemplates", dir.toString());
		Path keyStore = dir.resolve("artifact.p12");
		// Uses the running JDK's keytool to create an RSA key pair under alias "artifact" in a
		// PKCS12 store; both KeyStoreCfg elements point to this file and alias.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "artifact", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", keyStore.toString(),
				"-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
		// A non-zero exit stops setup here, before any plugin is configured with a missing
		// keystore.
		assertEquals(0, keytool.waitFor());

		String cache = "artifactIssuer=\"SpiritHealthPortal\" artifactDestination=\"" + issuer.url() + "\" artifactAssertionConsumerServiceUrl=\"http://localhost/confirm\">"
				+ "<WSE key=\"endpointIssue\" url=\"" + issuer.url() + "\"/>"
				+ "<KeyStoreCfg key=\"ks\" file=\"" + keyStore + "\" pwd=\"changeit\" alias=\"artifact\"/></SamlArtifactCache>";
		// Likewise closes EmailConfiguration but leaves the opening tag to the caller, so the same
		// settings serve both the "phone" and "email" keys.
		String emailCfg = "<EmailServerConfiguration server=\"127.0.0.1\" port=\"" + smtp + "\" user=\"portal\" password=\"secret\" useEndpoint=\"true\"/>"
				+ "<EmailContentConfiguration fromAddress=\"portal@localhost\" fromName=\"Portal\" subject=\"Confirm\" toAddresses=\"admin@localhost\""
				+ " contentType=\"text/plain; charset=UTF-8\" contentTemplateFile=\"confirm.txt\"/></EmailConfiguration>";
		// Six digits and the text "Code %s" give messages like "Code 123456", which is the shape
		// code() parses. The e-mail regex refuses "eva6 at localhost". The one-second phone wait
		// lets the last test's wait run out quickly, while the 20-second e-mail wait outlasts its
		// one-second sleep.
		cfg.plugin("<SmsEBP key=\"SmsEBP\"><SmsConfiguration key=\"profile\" name=\"profile\" verificationCodeEnabled=\"true\" useSmsEndpoint=\"true\""
				+ " verificationCodeOriginator=\"Portal\" smsText=\"Code %s\" verificationCodeDigits=\"6\" verificationCodeRetries=\"2\" verificationCodeResends=\"5\">"
				+ "<WSE key=\"endpointSms\" url=\"http://localhost:" + gateway.getAddress().getPort() + "/sms\"/></SmsConfiguration></SmsEBP>")
				.plugin("<EmailEBP key=\"EmailEBP\" baseDir=\"userProfileTestTemplates\">"
				+ "<EmailConfiguration key=\"phone\">" + emailCfg + "<EmailConfiguration key=\"email\">" + emailCfg + "</EmailEBP>")
				.plugin("<UserProfileEBP key=\"UserProfileEBP\" verificationCodeRequired=\"true\" smsConfigNamePasswordChange=\"profile\""
				+ " smsConfigNamePhoneNumberChange=\"profile\" smsConfigNameEmailChange=\"profile\" emailConfigVerificationPhoneNumberChange=\"phone\""
				+ " emailConfigVerificationEmailChange=\"email\" emailRegex=\"[^@ ]+@[^@ ]+\" waitForChangeEmailInSeconds=\"20\" waitForChangePhoneNumberInSeconds=\"1\">"
				+ "<SamlArtifactCache key=\"samlArtifactCachePhoneNumberChange\" " + cache
				+ "<SamlArtifactCache key=\"samlArtifactCacheEmailChange\" " + cache
				+ "</UserProfileEBP>");
		// The web app is started only after all three plugin elements are registered.
		web = cfg.webApp();
		app = EhrApplication.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A new Keycloak user; its unique identifier. */
	private static String addUser(String uid) throws Exception {
		// A session of its own per uid: for "up2" it is "up-add-up2", with mail "up2@localhost"
		// and phone "+43 1 up2", the values the tests later pass to code() and
		// assertionOfLastMail.
		EhrSessionBase session = new EhrPlainSession("up-add-" + uid);
		app.addEhrSession(session);
		KeycloakUserRequest rq = new KeycloakUserRequest();
		rq.setUid(uid);
		rq.setPassword("Secret-1");
		rq.setSurname("Huber");
		rq.setName("Eva");
		rq.setPatientID("P-" + uid);
		rq.setKvnr("K" + uid);
		rq.setBirthdate("19800102");
		rq.setMail(uid + "@localhost");
		rq.setPhone("+43 1 " + uid);
		return ((KeycloakManagementEBPAccess) session.getPluginAccess(KeycloakManagementEBPCreator.PLUGIN_NAME)).addUser(rq, null).getUniqueIdentifier();
	}

	/** The session of the logged-in user. */
	private static EhrSessionBase session(String sessionId, String userId) throws Exception {
		EhrSessionBase session = new EhrPlainSession(sessionId);
		// The proxy answers only getUserID, isUserValid, hashCode and equals; every other method
		// yields null.
		session.setUsr((EhrBaseUser) java.lang.reflect.Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getUserID": return userId;
					case "isUserValid": return true;
					// Identity-based hashCode and equals make each proxy equal only to itself.
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return null;
					}
				}));
		app.addEhrSession(session);
		return session;
	}

	private static UserProfileEBPAccess plugin(EhrSessionBase session) throws Exception {
		return (UserProfileEBPAccess) session.getPluginAccess(UserProfileEBPCreator.PLUGIN_NAME);
	}

	/** The code of the last SMS, which must have gone to the number. */
	private static String code(String receiver) {
		// Needs at least one recorded SMS. The trailing "&" in the check keeps "+43 1 up" from
		// matching a message to "+43 1 up2".
		String last = sms.get(sms.size() - 1);
		assertTrue(last.contains("RECEIVER=" + receiver + "&"), last);
		// Yields the six digits; if the message does not have the expected shape, the whole text
		// comes back unchanged.
		return last.replaceAll("^SMS=Code (\\d{6})&.*", "$1");
	}

	/** The link of the last mail, which must have gone to the address; the assertion it carries, from the issuer. */
	private static String assertionOfLastMail(String to) throws Exception {
		MimeMessage[] received = mail.getReceivedMessages();
		// The newest mail must have gone to the given address, as its first recipient.
		MimeMessage last = received[received.length - 1];
		assertEquals(to, last.getAllRecipients()[0].toString());
		// (?s) lets the pattern span line breaks in the body.
		String link = GreenMailUtil.getBody(last).replaceAll("(?s).*please open (\\S+).*", "$1");
		assertTrue(link.startsWith("http://localhost/confirm?SAMLart="), link);
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(issuer.url() + link.substring(link.indexOf('?')))).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	void usersOfTheWebAppsLogInReadThemselvesAndChangeTheirPasswordWithTheCodeSentToTheirPhone() throws Exception {
		// The same flow runs for two fresh users, each logging in through its own HTTP client.
		for (String uid : new String[] { "up1", "up9" }) {
			HttpClient user = WebAppLogIn.client(web, addUser(uid), "Eva Huber", "Patient");
			KeycloakUserRequest password = new KeycloakUserRequest();
			password.setPassword("Secret-1");
			password.setPasswordChange("Newer-11");

			assertEquals(uid + "@localhost", ((KeycloakUserResponse) web.call(user, EhrRS_UserProfile.class, "getUser")).getMail());
			// no code sent yet
			assertThrows(RpcException.class, () -> web.call(user, EhrRS_UserProfile.class, "updatePassword", new UserProfileUpdatePasswordRq(password, null)));
			// Only after this call does the RPC update succeed, using the code read from the last
			// SMS to the user's phone.
			web.call(user, EhrRS_UserProfile.class, "sendSmsChangePassword");
			assertTrue(((UserProfileUpdatePasswordRsp) web.call(user, EhrRS_UserProfile.class, "updatePassword",
					new UserProfileUpdatePasswordRq(password, code("+43 1 " + uid)))).getVerificationCodeResult().isValid());
		}
	}

	@Test
	void passwordIsChangedWithTheCodeSentToTheUsersPhone() throws Exception {
		UserProfileEBPAccess profile = plugin(session("up-s2", addUser("up2")));
		KeycloakUserRequest password = new KeycloakUserRequest();
		password.setPassword("Secret-1");
		password.setPasswordChange("Newer-22");

		// Without a code, the plugin access throws before any change is made.
		assertThrows(EhrException.class, () -> profile.updatePassword(new UserProfileUpdatePasswordRq(password, null), null));
		profile.sendSmsChangePassword(null);
		assertTrue(profile.updatePassword(new UserProfileUpdatePasswordRq(password, code("+43 1 up2")), null).getVerificationCodeResult().isValid());
		// the old password no longer holds
		profile.sendSmsChangePassword(null);
		// A fresh code is sent, so only the outdated password can cause this refusal.
		assertThrows(EhrException.class, () -> profile.updatePassword(new UserProfileUpdatePasswordRq(password, code("+43 1 up2")), null));
	}

	@Test
	void phoneNumberChangeMailsTheConfirmationLinkToTheCurrentAddress() throws Exception {
		// up3 exists only so that "+43 1 up3" is already taken.
		addUser("up3");
		UserProfileEBPAccess profile = plugin(session("up-s4", addUser("up4")));

		assertFalse(profile.checkPhoneNumber(new UserProfileCheckPhoneNumberRq("+43 1 up3"), null).isAvailable());
		assertTrue(profile.checkPhoneNumber(new UserProfileCheckPhoneNumberRq("+43 1 555"), null).isAvailable());
		// The code goes to the new number, but the confirmation mail goes to up4's current
		// address.
		profile.sendSmsChangePhoneNumber(new UserProfileSendSmsChangePhoneNumberRq("+43 1 555"), null);
		assertTrue(profile.updatePhoneNumber(new UserProfileUpdatePhoneNumberRq("+43 1 555", code("+43 1 555")), null).getVerificationCodeResult().isValid());
		String assertion = assertionOfLastMail("up4@localhost");
		assertTrue(assertion.contains(">PHONECHANGE<") && assertion.contains(">+43 1 555<"), assertion);

		// a number another user holds is refused
		profile.sendSmsChangePhoneNumber(new UserProfileSendSmsChangePhoneNumberRq("+43 1 up3"), null);
		// Even with a valid code sent to that number, the update is refused.
		assertThrows(EhrException.class, () -> profile.updatePhoneNumber(new UserProfileUpdatePhoneNumberRq("+43 1 up3", code("+43 1 up3")), null));
	}

	@Test
	void emailChangeMailsTheConfirmationLinkToTheNewAddress() throws Exception {
		// up5 exists only so that "up5@localhost" is already taken.
		addUser("up5");
		UserProfileEBPAccess profile = plugin(session("up-s6", addUser("up6")));

		assertFalse(profile.checkEmail(new UserProfileCheckEmailRq("up5@localhost"), null).isAvailable());
		// No number is passed, so the code goes to the user's current phone "+43 1 up6"; the link
		// then goes to the new address.
		profile.sendSmsChangeEmail(null);
		assertTrue(profile.updateEmail(new UserProfileUpdateEmailRq("eva6@localhost", code("+43 1 up6")), null).getVerificationCodeResult().isValid());
		String assertion = assertionOfLastMail("eva6@localhost");
		assertTrue(assertion.contains(">EMAILCHANGE<") && assertion.contains(">eva6@localhost<"), assertion);

		// an address the regex refuses, one another user holds
		profile.sendSmsChangeEmail(null);
		assertThrows(EhrException.class, () -> profile.updateEmail(new UserProfileUpdateEmailRq("eva6 at localhost", code("+43 1 up6")), null));
		profile.sendSmsChangeEmail(null);
		assertThrows(EhrException.class, () -> profile.updateEmail(new UserProfileUpdateEmailRq("up5@localhost", code("+43 1 up6")), null));
	}

	@Test
	void waitEndsWhenTheChangeIsConfirmedOrTheTimeRunsOut() throws Exception {
		// The unique identifier returned by addUser serves as the user ID and also ends the action
		// key unlocked below.
		String id = addUser("up7");
		UserProfileEBPAccess profile = plugin(session("up-s7", id));

		// The wait blocks, so it runs on another thread while this one releases it.
		CompletableFuture<UserProfileWaitForDataChangeRsp> email = CompletableFuture.supplyAsync(() -> {
			try {
				return profile.waitForEmailChange(null);
			} catch (EhrException e) {
				throw new IllegalStateException(e);
			}
		});
		// Gives the waiting thread time to register before the unlock.
		Thread.sleep(1000);
		// as the confirmation of the link does it
		AsynchronousActionWaitMap.getInstance().unlock(null, "ACTION_ID_CHANGE_EMAIL" + id, true);
		// The ten-second bound fails the test long before the configured twenty-second wait would
		// end on its own.
		assertTrue(email.get(10, TimeUnit.SECONDS).isDone());
		// configured to wait one second: nobody confirms
		assertFalse(profile.waitForPhoneNumberChange(null).isDone());
	}
}
