/*
 * Starts the web application with its LDAP users and points each external endpoint in its
 * configuration at a local server on a free port: the SMS gateway, the artifact service, the video
 * identification case service, the PDQ supplier, an in-process smart onboarding recorder and a
 * GreenMail SMTP server. It then drives the insuree registration RPC service the way the pages
 * would. Anonymous flows get a fresh HTTP session from anonymous(), while logged-in flows get one
 * from WebAppLogIn.session. The servers, the mailbox and the list of decisions are static and
 * shared by all tests. Checks on mail and decisions therefore count what was received before an
 * action and index the new entries from that count.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckInsureeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckKvnrDobRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckMobilephoneRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationCheckUsernameRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationDecideSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationGetUserInfoRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigRegistrationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigSmartOnboardingRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQuerySmartOnboardingDataRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationSendSmsRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationUpdateAgreementRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.server.EhrRS_InsureeRegistrationImpl;
import com.lanbelor.ehr.base.plugin.user.UserLdapTestServer;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.server.EhrRS_UserProfileImpl;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.postident.standin.PostIdentStandIn;
import com.lanbelor.saml.artifact.ArtifactClaim;
import com.lanbelor.saml.standin.SamlArtifactIssuerStandIn;
import com.lanbelor.sms.standin.SmsGatewayStandIn;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The insuree registration plugin as the web app runs it (found by its PluginCfg.xml, configured by the shipped
 * InsureeRegistrationEBP element of cs/EhrBase.xml), called through its RPC service in the HTTP sessions of 053's pages:
 * anonymous ones for the registration, ones of the web app's log-in for the logged-in steps. The Keycloak users are those
 * of the start's LDAP, the insured patients those the PDQ supplier stand-in is fed, the SMS codes go to the SMS gateway
 * stand-in, the e-mails to GreenMail, the registration data to the SAML artifact service stand-in, the smart onboarding
 * decisions to a recording stand-in of 100's service.
 */
class InsureeRegistrationEBPTest {

	/**
	 * The web application's test configuration. cfg.start is given the stop action of each server
	 * started here, and stop() closes cfg.
	 */
	private static EhrBaseTestCfg cfg;
	/**
	 * The started web application, set by cfg.webApp() once every replacement is done. RPC calls
	 * and log-in sessions go through it.
	 */
	private static WebAppTestServer web;
	/**
	 * Receives the texts the web app sends. sms.last(phone) gives the latest one to that number,
	 * and the tests strip its non-digits to get a code.
	 */
	private static SmsGatewayStandIn sms;
	/**
	 * Receives every mail of the web app, and the tests read its received messages by index.
	 */
	private static GreenMail mail;
	/**
	 * Its cases map holds each created case under the case number that the status URL carries.
	 */
	private static PostIdentStandIn postIdent;
	/**
	 * Stores the SAML responses posted to it and answers each query string in the form it was
	 * given.
	 */
	private static SamlArtifactIssuerStandIn artifacts;
	/** The queries of the calls that reached the smart onboarding service (100's, a recording stand-in here). */
	private static final List<String> decisions = new CopyOnWriteArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		// The replacement below points the web app's key store at target/sts.p12 with alias sts,
		// so this call comes before the web app starts.
		StsKeyStore.ensure();
		UserLdapTestServer ldap = new UserLdapTestServer();
		cfg = new EhrBaseTestCfg();
		cfg.start(ldap::stop);
		// Port 0 lets the system pick a free port. standIn then replaces the configured URL with
		// the one this server really has.
		sms = new SmsGatewayStandIn(0);
		cfg.standIn(sms, "http://localhost:8139/sms", sms.url());
		artifacts = new SamlArtifactIssuerStandIn(0);
		cfg.standIn(artifacts, "http://localhost:8138/artifact", artifacts.url());
		postIdent = new PostIdentStandIn(0, "spirit", "postident-secret", "postident-data");
		cfg.standIn(postIdent, "http://localhost:8152", postIdent.url());
		V3ManagerStandIn pdq = new V3ManagerStandIn(0);
		cfg.standIn(pdq, "http://localhost:8095/pixpdq", pdq.url());
		// Bound to the loopback address on a free port. The backlog of 0 leaves the queue length
		// to the system default.
		HttpServer smartOnboarding = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Records the raw, still URL-encoded query of each call and answers 200 with -1, meaning
		// no response body.
		smartOnboarding.createContext("/smartonboarding", x -> {
			decisions.add(x.getRequestURI().getRawQuery());
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		smartOnboarding.start();
		cfg.start(() -> smartOnboarding.stop(0));
		// Only the port changes, so the web app keeps calling the same path, now on the recorder.
		cfg.replace("http://localhost:8100/smartonboarding", "http://localhost:" + smartOnboarding.getAddress().getPort() + "/smartonboarding");
		int smtp;
		// Opens and closes a server socket just to learn a free port, which GreenMail then binds.
		try (ServerSocket s = new ServerSocket(0)) {
			smtp = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// Creates the account portal@localhost with login portal on the SMTP server.
		mail.setUser("portal@localhost", "portal", "secret");
		mail.start();
		cfg.start(mail::stop);
		// Replaces the SMTP port attribute 2525 with the free port, and replaces the key store
		// entry of the configuration with the one ensured at the start.
		cfg.replace("port=\"2525\"", "port=\"" + smtp + "\"").replace("file=\"target/applicationcockpit.p12\" pwd=\"changeit\" alias=\"applicationcockpit\"",
				"file=\"target/sts.p12\" pwd=\"changeit\" alias=\"sts\"");
		// Called only after every replacement above, so all of them are in the configuration when
		// the web app starts.
		web = cfg.webApp();

		// Feeds the PDQ server directly through a PIX consumer at its URL, after the web app is
		// up.
		PixV3Consumer pix = new PixV3Consumer();
		pix.setEndpoint(new URL(pdq.url()));
		// Birth dates use the yyyyMMdd form, the same form the KVNR and birth-date checks send
		// later.
		feed(pix, "A123456780", "Berger", "Anna", "F", "19850304");
		feed(pix, "B987654320", "Gruber", "Paul", "M", "19900512");
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Builds a record-added patient with one ID, a name, a gender and a birth time, then parses it
	 * into a message and sends it to the PDQ endpoint.
	 */
	private static void feed(PixV3Consumer pix, String kvnr, String family, String given, String gender, String birthdate) throws Exception {
		RecordAddedPatientCreator patient = new RecordAddedPatientCreator();
		// The ID root 1.2.3.4.3 is also the one carried in the patient IDs of the consent requests
		// further down.
		patient.addPatientId(kvnr, "1.2.3.4.3", "REG");
		patient.addPersonName(family, given, null, null);
		patient.setPersonAdministrativeGender(gender);
		patient.setPersonBirthTime(birthdate);
		pix.recordAddedSend(pix.recordAddedParse(patient.getPatient(), null, null, null));
	}

	/**
	 * The RPC service in a new anonymous HTTP session of the registration pages: its first call (a log-out, which finds no
	 * user) creates it.
	 */
	private static EhrRS_InsureeRegistrationImpl anonymous() throws Exception {
		// Uses a new client so that the session does not come from an earlier call.
		HttpClient client = WebAppTestServer.client();
		web.rpc(client, EhrRS_InsureeRegistration.class, "logout");
		// Reads the session ID the client received and binds a new service instance to it, so
		// later calls on the instance run in that session.
		return WebAppLogIn.rpc(new EhrRS_InsureeRegistrationImpl(), WebAppLogIn.sessionId(client));
	}

	@Test
	void userNameEmailAndPhoneAreFreeWhenNoUserHasThem() throws Exception {
		EhrRS_InsureeRegistrationImpl rpc = anonymous();
		// The first of each pair belongs to a user of the LDAP and is taken. The second belongs to
		// no one and is free.
		assertFalse(rpc.checkUsername(new InsureeRegistrationCheckUsernameRq("JaneDoe")).isAvailable());
		assertTrue(rpc.checkUsername(new InsureeRegistrationCheckUsernameRq("AnnaBerger")).isAvailable());
		assertFalse(rpc.checkEmail(new InsureeRegistrationCheckEmailRq("max@localhost")).isAvailable());
		assertTrue(rpc.checkEmail(new InsureeRegistrationCheckEmailRq("paul@localhost")).isAvailable());
		// This is the phone number to which the profile test later reads the account's e-mail
		// change codes.
		assertFalse(rpc.checkMobilephone(new InsureeRegistrationCheckMobilephoneRq("+4366410000002")).isAvailable());
		assertTrue(rpc.checkMobilephone(new InsureeRegistrationCheckMobilephoneRq("+4366499999999")).isAvailable());
		// an e-mail address against the configured format
		EhrException malformed = assertThrows(EhrException.class, () -> rpc.checkEmail(new InsureeRegistrationCheckEmailRq("no address")));
		assertEquals("A problem occured", malformed.getMessage());
	}

	@Test
	void insuranceNumberWithBirthDateIsFreeAndInsuredWithACheckDigitThatFits() throws Exception {
		EhrRS_InsureeRegistrationImpl rpc = anonymous();
		// JaneDoe is registered with her KVNR
		assertFalse(rpc.checkKvnrDob(new InsureeRegistrationCheckKvnrDobRq("J100000014", "19800102")).isAvailable());
		assertTrue(rpc.checkKvnrDob(new InsureeRegistrationCheckKvnrDobRq("A123456780", "19850304")).isAvailable());
		// the PDQ supplier knows both patients of the KVNR domain with their birth date
		assertTrue(rpc.checkInsuree(new InsureeRegistrationCheckInsureeRq("A123456780", "19850304")).isInsuree());
		assertTrue(rpc.checkInsuree(new InsureeRegistrationCheckInsureeRq("B987654320", "19900512")).isInsuree());
		// The same KVNR with the birth date one day later does not match a patient.
		assertFalse(rpc.checkInsuree(new InsureeRegistrationCheckInsureeRq("B987654320", "19900513")).isInsuree());
		// a KVNR whose check digit does not fit
		EhrException wrongDigit = assertThrows(EhrException.class, () -> rpc.checkInsuree(new InsureeRegistrationCheckInsureeRq("A123456789", "19850304")));
		assertEquals("A problem occured", wrongDigit.getMessage());
	}

	@Test
	void smsAndEmailCodesRegisterTheUser() throws Exception {
		// Registers both fed patients, each with a phone number, an e-mail address and a user name
		// not held by anyone yet.
		register("A123456780", "19850304", "F", "Anna", "Berger", "+4366411111111", "anna@localhost", "AnnaBerger");
		register("B987654320", "19900512", "M", "Paul", "Gruber", "+4366422222222", "paul@localhost", "PaulGruber");
	}

	@Test
	void phoneAndEmailChangesOfTheUserProfileAreConfirmedByTheirLinks() throws Exception {
		// JaneDoe changes her phone number in the user profile (118), the link mailed to her confirms it
		String jane = WebAppLogIn.session(web, "JaneDoe", "Jane Doe", "Patient");
		EhrRS_UserProfileImpl profile = WebAppLogIn.rpc(new EhrRS_UserProfileImpl(), jane);
		profile.sendSmsChangePhoneNumber(new UserProfileSendSmsChangePhoneNumberRq("+4366433333333"));
		// The code sent to the new number, with its non-digits removed, confirms the change.
		profile.updatePhoneNumber(new UserProfileUpdatePhoneNumberRq("+4366433333333", sms.last("+4366433333333").replaceAll("\\D", "")));
		// The confirmation link goes to the account's current address, not to the phone.
		String phoneLink = link("jane@localhost");
		assertTrue(phoneLink.startsWith("http://localhost:8080/InsureeRegistration.html?action=phoneNumberChange"), phoneLink);
		// Opening the link is done in an anonymous session, as the registration page does.
		EhrRS_InsureeRegistrationImpl rpc = anonymous();
		assertTrue(rpc.verifyPhoneNumberChange(new InsureeRegistrationVerifyPhoneNumberChangeRq(phoneLink)).isSuccessful());
		// After confirmation, the new number counts as taken.
		assertFalse(rpc.checkMobilephone(new InsureeRegistrationCheckMobilephoneRq("+4366433333333")).isAvailable());

		// MaxMuster changes his e-mail address and back, the link mailed to the new one confirms each change
		profile = WebAppLogIn.rpc(new EhrRS_UserProfileImpl(), WebAppLogIn.session(web, "MaxMuster", "Max Muster", "Patient"));
		// Each pair is the new address followed by the old one. The second pass changes the
		// address back, so the account ends as it began.
		for (String[] change : new String[][] { { "max.muster@localhost", "max@localhost" }, { "max@localhost", "max.muster@localhost" } }) {
			profile.sendSmsChangeEmail();
			// The code goes to the account's phone number, not to an address.
			profile.updateEmail(new UserProfileUpdateEmailRq(change[0], sms.last("+4366410000002").replaceAll("\\D", "")));
			// The link comes from the mail to the new address and is verified in a fresh anonymous
			// session.
			assertTrue(anonymous().verifyEmailChange(new InsureeRegistrationVerifyEmailChangeRq(link(change[0]))).isSuccessful());
			// Checked in the earlier anonymous session: the new address is taken and the old one
			// is free again.
			assertFalse(rpc.checkEmail(new InsureeRegistrationCheckEmailRq(change[0])).isAvailable());
			assertTrue(rpc.checkEmail(new InsureeRegistrationCheckEmailRq(change[1])).isAvailable());
		}

		// a link whose artifact the service does not know
		EhrException unknown = assertThrows(EhrException.class, () -> rpc.verifyPhoneNumberChange(
				new InsureeRegistrationVerifyPhoneNumberChangeRq(phoneLink.replaceAll("SAMLart=[^&]*", "SAMLart=AAAA"))));
		assertEquals("A problem occured", unknown.getMessage());
	}

	/** The link of the last mail to the address. */
	private static String link(String address) throws Exception {
		// Searches from the newest message backwards and compares only the first recipient. This
		// way, repeated mails to the same address yield the latest link.
		MimeMessage[] received = mail.getReceivedMessages();
		for (int i = received.length - 1; i >= 0; i--) {
			if (address.equals(received[i].getAllRecipients()[0].toString())) {
				// Matches from http up to the next whitespace, provided SAMLart= appears in
				// between. An AssertionError names the address when no mail was sent to it.
				Matcher link = Pattern.compile("http://\\S+SAMLart=\\S+").matcher(GreenMailUtil.getBody(received[i]));
				assertTrue(link.find(), GreenMailUtil.getBody(received[i]));
				return link.group();
			}
		}
		throw new AssertionError("no mail to " + address);
	}

	/**
	 * Walks one registration through an anonymous session in the order the pages use: SMS code,
	 * verification of the code, sending the registration with its mail, then verifying the mailed
	 * link.
	 */
	private static void register(String kvnr, String birthdate, String gender, String given, String family, String phone, String email, String username)
			throws Exception {
		EhrRS_InsureeRegistrationImpl rpc = anonymous();
		rpc.sendSms(new InsureeRegistrationSendSmsRq(kvnr, phone));
		// The SMS text with its non-digits removed must leave exactly six digits.
		String code = sms.last(phone).replaceAll("\\D", "");
		assertEquals(6, code.length(), code);
		// a wrong code is not valid, the sent one is
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertFalse(rpc.verifyCode(new InsureeRegistrationVerifyCodeRq(kvnr, wrong, phone)).isValid());
		assertTrue(rpc.verifyCode(new InsureeRegistrationVerifyCodeRq(kvnr, code, phone)).isValid());

		InsureeRegistrationSendEmailRq rq = new InsureeRegistrationSendEmailRq();
		rq.setKvnr(kvnr);
		rq.setBirthdate(birthdate);
		rq.setGender(gender);
		rq.setGivenName(given);
		rq.setFamilyName(family);
		rq.setMobilePhoneNumber(phone);
		rq.setEmail(email);
		rq.setUsername(username);
		rq.setPassword("Secret-123");
		// The repeated password differs on purpose for the first attempt. It is corrected once the
		// refusal has been checked.
		rq.setPasswordRepeat("Secret-124");
		rq.setVerificationCode(code);
		// New mails are read from this index: the verification mail is at mails, and the welcome
		// mail at mails + 1.
		int mails = mail.getReceivedMessages().length;
		// a repeated password that differs is refused, and nothing is mailed
		assertThrows(EhrException.class, () -> rpc.sendEmail(rq));
		assertEquals(mails, mail.getReceivedMessages().length);
		rq.setPasswordRepeat("Secret-123");
		rpc.sendEmail(rq);
		MimeMessage verification = mail.getReceivedMessages()[mails];
		assertEquals(email, verification.getAllRecipients()[0].toString());
		Matcher link = Pattern.compile("http://\\S+SAMLart=\\S+").matcher(GreenMailUtil.getBody(verification));
		assertTrue(link.find(), GreenMailUtil.getBody(verification));
		// The link leads back to the registration page, with action=verification, on the
		// configured host.
		assertTrue(link.group().startsWith("http://localhost:8080/InsureeRegistration.html?action=verification"), link.group());

		// the verification page of the e-mail's link, in a session of its own
		assertTrue(anonymous().verifyEmail(new InsureeRegistrationVerifyEmailRq(link.group())).isSuccessful());
		// After verification the user name and the KVNR with birth date are taken, and a welcome
		// mail follows the verification mail.
		assertFalse(rpc.checkUsername(new InsureeRegistrationCheckUsernameRq(username)).isAvailable());
		assertFalse(rpc.checkKvnrDob(new InsureeRegistrationCheckKvnrDobRq(kvnr, birthdate)).isAvailable());
		assertEquals(email, mail.getReceivedMessages()[mails + 1].getAllRecipients()[0].toString());
		assertEquals("Willkommen", mail.getReceivedMessages()[mails + 1].getSubject());
	}

	@Test
	void clientConfigurationsOfThePagesAreTheConfiguredOnes() throws Exception {
		EhrRS_InsureeRegistrationImpl rpc = anonymous();
		// Both languages must give the same registration values.
		for (String language : new String[] { "de", "en" }) {
			InsureeRegistrationClientConfigRegistration registration = rpc
					.loadClientConfigRegistration(new InsureeRegistrationLoadClientConfigRegistrationRq(language)).getClientConfig();
			// One capital letter followed by nine digits, the form of the KVNRs fed above.
			assertEquals("[A-Z][0-9]{9}", registration.getValidationInfoKvnr().getFormatRegex());
			assertEquals("16", registration.getLegalAge());
			assertTrue(registration.isValidateKvnr());
			assertFalse(registration.getCodesGender().isEmpty());
			assertEquals("http://localhost:8080/PatientPortal.html", registration.getUrlLogin());
		}
		assertEquals("http://localhost:8080/InsureeRegistration.html",
				rpc.loadClientConfigVerification(new InsureeRegistrationLoadClientConfigVerificationRq("de")).getClientConfig().getUrlRegistration());
		assertTrue(rpc.loadClientConfigVideoIdent(new InsureeRegistrationLoadClientConfigVideoIdentRq("de")).getClientConfig().isEnableVideoIdent());
		assertEquals("http://localhost:8080/PatientPortal.html",
				rpc.loadClientConfigAgreement(new InsureeRegistrationLoadClientConfigAgreementRq("de")).getClientConfig().getUrlPortal());
		assertTrue(rpc.loadClientConfigSmartOnboarding(new InsureeRegistrationLoadClientConfigSmartOnboardingRq("de")).getClientConfig().isShowUseCaseAgreements());
	}

	@Test
	void videoIdentificationIsPreparedAtTheCaseServiceForTheLoggedInUser() throws Exception {
		// Each row holds a user name, a display name, a KVNR and a birth date.
		for (String[] user : new String[][] { { "JaneDoe", "Jane Doe", "J100000014", "19800102" }, { "MaxMuster", "Max Muster", "M100000022", "19700101" } }) {
			EhrRS_InsureeRegistrationImpl rpc = WebAppLogIn.rpc(new EhrRS_InsureeRegistrationImpl(), WebAppLogIn.session(web, user[0], user[1], "Patient"));
			// Before prepareVideoIdent, the user has no case and the status is unknown.
			assertEquals(VideoIdentStatus.unknown, rpc.queryVideoIdentStatus(new InsureeRegistrationQueryVideoIdentStatusRq()).getStatus());
			rpc.prepareVideoIdent(new InsureeRegistrationPrepareVideoIdentRq());
			InsureeRegistrationQueryVideoIdentStatusRsp status = rpc.queryVideoIdentStatus(new InsureeRegistrationQueryVideoIdentStatusRq());
			assertEquals(VideoIdentStatus.started, status.getStatus());
			// The URL carries the case number as its vorgangsnummer parameter.
			assertTrue(status.getUrl().startsWith(postIdent.url() + "/identportal/?vorgangsnummer="), status.getUrl());
			// the case the service holds, with the user's KVNR and birth date
			JSONObject created = postIdent.cases.get(status.getUrl().substring(status.getUrl().indexOf('=') + 1));
			// The created case carries the user's KVNR in custom1 and the birth date in custom2.
			assertEquals(user[2], created.getJSONObject("orderData").getJSONObject("customData").getString("custom1"));
			assertEquals(user[3], created.getJSONObject("orderData").getJSONObject("customData").getString("custom2"));
			assertNotNull(rpc.startVideoIdent(new InsureeRegistrationStartVideoIdentRq()));
		}
		// without a log-in there is no user to identify
		EhrException anonymous = assertThrows(EhrException.class, () -> anonymous().prepareVideoIdent(new InsureeRegistrationPrepareVideoIdentRq()));
		assertEquals("A problem occured", anonymous.getMessage());
	}

	@Test
	void loggedInUserReadsTheirNamesAcceptsTheAgreementAndLogsOut() throws Exception {
		// Each row holds a user name, a display name, a family name, a given name and the
		// account's e-mail address.
		for (String[] user : new String[][] { { "JaneDoe", "Jane Doe", "Doe", "Jane", "jane@localhost" }, { "MaxMuster", "Max Muster", "Muster", "Max", "max@localhost" } }) {
			String session = WebAppLogIn.session(web, user[0], user[1], "Patient");
			EhrRS_InsureeRegistrationImpl rpc = WebAppLogIn.rpc(new EhrRS_InsureeRegistrationImpl(), session);
			InsureeRegistrationGetUserInfoRsp info = rpc.getUserInfo(new InsureeRegistrationGetUserInfoRq());
			assertEquals(user[2], info.getFamilyName());
			assertEquals(user[3], info.getGivenName());
			// The agreement mail is the first one received after this count.
			int mails = mail.getReceivedMessages().length;
			rpc.updateAgreement(new InsureeRegistrationUpdateAgreementRq());
			MimeMessage agreement = mail.getReceivedMessages()[mails];
			assertEquals(user[4], agreement.getAllRecipients()[0].toString());
			// The mail body names the accepted terms and their version.
			assertTrue(GreenMailUtil.getBody(agreement).contains("Nutzungsbedingungen 1.0"), GreenMailUtil.getBody(agreement));
			rpc.logout();
			// After logout, the web application no longer holds a session under that ID.
			assertNull(EhrApplication.getInstance().getEhrSession(session));
		}
		// a session without log-in has no user to read
		EhrException anonymous = assertThrows(EhrException.class, () -> anonymous().getUserInfo(new InsureeRegistrationGetUserInfoRq()));
		// This only requires that the call throws, whatever its message.
		assertNotNull(anonymous);
	}

	@Test
	void smartOnboardingShowsTheRequestedUseCasesAndSendsTheDecisionToTheOnboardingService() throws Exception {
		// Each row holds a KVNR, a birth date, a given name, a family name and a phone number.
		for (String[] p : new String[][] { { "K2006", "19950909", "Frieda", "Fink", "+43 660 2006" }, { "K2007", "19880808", "Georg", "Gruber", "+43 660 2007" } }) {
			// the page of the link that 045's smart onboarding sent the patient
			String artifact = consentRequest(p);
			EhrRS_InsureeRegistrationImpl rpc = anonymous();
			List<ConsentUseCase> requested = rpc.querySmartOnboardingData(new InsureeRegistrationQuerySmartOnboardingDataRq(artifact)).getRequestedUseCases();
			// The requested use cases are exactly the single scenario listed in the request.
			assertEquals(List.of("acp:rsp:gen:diabetes"), requested.stream().map(ConsentUseCase::getKey).toList());

			// the patient accepts: the confirmation kept at the artifact service, its artifact sent to the onboarding service
			InsureeRegistrationDecideSmartOnboardingRq decision = new InsureeRegistrationDecideSmartOnboardingRq(artifact, true);
			decision.setUseCasesAccepted(List.of("acp:rsp:gen:diabetes"));
			// The list size before deciding, so the one new query is the entry at this index.
			int decided = decisions.size();
			rpc.decideSmartOnboarding(decision);
			assertEquals(decided + 1, decisions.size());
			// Appending the recorded query to the artifact service URL fetches the confirmation
			// that the web app stored there.
			String confirmation = new String(new URL(artifacts.url() + "?" + decisions.get(decided)).openStream().readAllBytes(), StandardCharsets.UTF_8);
			// The confirmation must carry the consent-confirmation purpose, the patient ID exactly
			// as requested and the accepted use case.
			assertTrue(confirmation.contains("CONSENTCONFIRMATION") && confirmation.contains(p[0] + "^^^&amp;1.2.3.4.3&amp;ISO")
					&& confirmation.contains("acp:rsp:gen:diabetes"), confirmation);
			// The patient's last SMS is the portal URL.
			assertEquals("http://localhost:8080/PatientPortal.html", sms.last(p[4]));
		}
		// a link whose artifact the service does not know
		EhrException unknown = assertThrows(EhrException.class, () -> anonymous().querySmartOnboardingData(new InsureeRegistrationQuerySmartOnboardingDataRq("AAQAAE5vdEtub3du")));
		assertEquals("There was a problem retrieving the smart onboarding data", unknown.getMessage());
	}

	/** The consent request of 045's smart onboarding for the patient (KVNR, birth date, names, phone), kept at the artifact service. */
	private static String consentRequest(String[] p) throws Exception {
		StringBuilder attributes = new StringBuilder();
		// The patient ID has the form KVNR^^^&1.2.3.4.3&ISO, with its ampersands already escaped
		// for XML. The values are inserted into the markup unescaped.
		String[][] claims = { { ArtifactClaim.PURPOSE_OF_USE.attributeName, "CONSENTREQUEST" }, { ArtifactClaim.PATIENT_ID.attributeName, p[0] + "^^^&amp;1.2.3.4.3&amp;ISO" },
				{ ArtifactClaim.BIRTH_DATE.attributeName, p[1] }, { ArtifactClaim.FIRST_NAME.attributeName, p[2] }, { ArtifactClaim.LAST_NAME.attributeName, p[3] },
				{ ArtifactClaim.MOBILE_PHONE.attributeName, p[4] }, { ArtifactClaim.ORGANIZATION_ID.attributeName, "urn:oid:1.2.3.4.1" },
				{ ArtifactClaim.REQUEST_SCENARIO_LIST.attributeName, "acp:rsp:gen:diabetes" } };
		for (String[] claim : claims)
			attributes.append("<saml2:Attribute Name=\"" + claim[0] + "\"><saml2:AttributeValue>" + claim[1] + "</saml2:AttributeValue></saml2:Attribute>");
		// The assertion ID is built from the KVNR, so each patient's request has a different one.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(artifacts.url())).POST(HttpRequest.BodyPublishers.ofString(
				"<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_r\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\">"
						+ "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + p[0] + "\" Version=\"2.0\" IssueInstant=\"2026-01-01T00:00:00Z\">"
						+ "<saml2:Issuer>SpiritHealthPortal</saml2:Issuer><saml2:AttributeStatement>" + attributes + "</saml2:AttributeStatement></saml2:Assertion></samlp:Response>"))
				.build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
