/*
 * Starts one RegistrationHost for the whole class, with both FHIR URLs on port 1 of loopback,
 * where nothing is expected to answer. An existing LDAP user is added there for the duplicate
 * check. The tests post FHIR Patient and Organization resources to the PatientRegistration,
 * OrganizationRegistration and UserInformation services. They check status codes, OperationOutcome
 * issue codes and the mails GreenMail received. Mails accumulate in the shared host, so later
 * tests index from the count taken before their own post.
 */
package com.lanbelor.susi.user.fhir;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lanbelor.fhir.extractor.r4.UserExtractor;
import com.lanbelor.ldap.user.covidstayfree.CovidStayFreeLdapUserManager;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;

import jakarta.mail.internet.MimeMessage;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.OperationOutcome;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The registration jobs of the shipped SusiRegistration configuration: the susi handlers for a
 * Patient and an Organization, and the UserInformation FHIR server creating a Patient.
 */
class RegistrationServicesTest {

	@TempDir
	static Path dir;

	private static RegistrationHost host;

	@BeforeAll
	static void start() throws Exception {
		host = new RegistrationHost(dir, "http://127.0.0.1:1/fhir", "http://127.0.0.1:1/fhir");
		CovidStayFreeKeycloakUser taken = new CovidStayFreeKeycloakUser();
		taken.setUsername("taken");
		taken.setGivenName("Tom");
		taken.setSurname("Taken");
		taken.setMail("tom@example.org");
		taken.addUserPassword("pw", null);
		// Must come after the host is built, since the LDAP connection reads the ldap.properties
		// it wrote; this user name is the one the duplicate case posts.
		new CovidStayFreeLdapUserManager().addUserPatient(taken);
	}

	@AfterAll
	static void stop() throws Exception {
		host.close();
	}

	/**
	 * A Patient with every field the handlers read. User name, password and its repetition are
	 * extensions, and the house number is an extension on the address line's first string.
	 */
	private static Patient patient(String username, String email) {
		Patient p = new Patient();
		p.addName().setFamily("Huber").addGiven("Eva");
		p.setGender(Enumerations.AdministrativeGender.FEMALE);
		p.setBirthDateElement(new DateType("1980-03-01"));
		p.addIdentifier().setSystem("urn:oid:1.2.40.0.10.1.4.3.1").setValue("1234010380");
		p.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue(email);
		Address a = p.addAddress().setCity("Wien").setPostalCode("1010").setCountry("AT");
		a.addLine("Ring").getLine().get(0).addExtension(UserExtractor.EXT_HOUSE_NUMBER, new StringType("7"));
		p.addExtension(UserExtractor.EXT_USERNAME, new StringType(username));
		p.addExtension(UserExtractor.EXT_PASSWORD, new StringType("secret1"));
		p.addExtension(UserExtractor.EXT_PASSWORD_REPEAT, new StringType("secret1"));
		return p;
	}

	/**
	 * Parses the error body as an OperationOutcome and returns its first issue.
	 */
	private static OperationOutcome.OperationOutcomeIssueComponent issue(HttpResponse<String> rsp) {
		return ((OperationOutcome) RegistrationHost.CTX.newJsonParser().parseResource(rsp.body())).getIssueFirstRep();
	}

	@Test
	void patientRegistrationIsMailedAndRejectedWithAnOperationOutcome() throws Exception {
		String url = host.url("PatientRegistration") + "/";
		assertEquals(201, RegistrationHost.post(url, patient("eva", "eva@example.org")).statusCode());
		MimeMessage[] mails = host.mail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("eva@example.org", mails[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mails[0]);
		assertTrue(body.contains("Dear Eva Huber") && body.contains("as eva:"), body);
		// The body must contain artifact= followed by exactly 60 characters of the base64 alphabet
		// and a quote; (?s) lets .* cross line breaks.
		assertTrue(body.matches("(?s).*artifact=[A-Za-z0-9+/=]{60}\".*"), body);

		// a required attribute missing: 400 and the issue the code builds
		Patient noFamily = patient("otto", "otto@example.org");
		// Only the family name is removed; the given name stays.
		noFamily.getNameFirstRep().setFamily(null);
		HttpResponse<String> rsp = RegistrationHost.post(url, noFamily);
		assertEquals(400, rsp.statusCode());
		assertEquals(OperationOutcome.IssueType.REQUIRED, issue(rsp).getCode());
		// Parsed twice, once per assertion.
		assertEquals("Missing Required Attribute", issue(rsp).getDetails().getText());

		// the user name is taken in the LDAP directory
		rsp = RegistrationHost.post(url, patient("taken", "new@example.org"));
		assertEquals(400, rsp.statusCode());
		assertEquals(OperationOutcome.IssueType.DUPLICATE, issue(rsp).getCode());

		// the email is checked against its pattern, the passwords against each other
		rsp = RegistrationHost.post(url, patient("anna", "no-email"));
		// An email value that fails the email pattern.
		assertEquals(OperationOutcome.IssueType.INVALID, issue(rsp).getCode());
		Patient mismatch = patient("anna", "anna@example.org");
		mismatch.getExtensionByUrl(UserExtractor.EXT_PASSWORD_REPEAT).setValue(new StringType("other"));
		rsp = RegistrationHost.post(url, mismatch);
		assertEquals(OperationOutcome.IssueType.INVALID, issue(rsp).getCode());
		// Still one mail: no rejected request sent one.
		assertEquals(1, host.mail.getReceivedMessages().length);
	}

	@Test
	void organizationRegistrationIsMailedToTheContactPerson() throws Exception {
		Organization o = new Organization();
		o.setName("Testlabor GmbH");
		o.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue("office@labor.example.org");
		o.addExtension(UserExtractor.EXT_VAT_ID, new StringType("ATU12345678"));
		o.addExtension(UserExtractor.EXT_USERNAME, new StringType("labor"));
		o.addExtension(UserExtractor.EXT_PASSWORD, new StringType("pw-labor"));
		o.addExtension(UserExtractor.EXT_PASSWORD_REPEAT, new StringType("pw-labor"));
		Address a = o.addAddress().setCity("Graz").setPostalCode("8010").setCountry("AT");
		a.addLine("Hauptplatz").getLine().get(0).addExtension(UserExtractor.EXT_HOUSE_NUMBER, new StringType("1"));
		// A second address marked BILLING, with its own company name and VAT id as extensions on
		// the address.
		Address billing = o.addAddress().setUse(Address.AddressUse.BILLING).setCity("Graz").setPostalCode("8020");
		billing.addLine("Bahnhofgürtel").getLine().get(0).addExtension(UserExtractor.EXT_HOUSE_NUMBER, new StringType("3"));
		billing.addExtension(UserExtractor.EXT_COMPANY_NAME, new StringType("Testlabor Holding"));
		billing.addExtension(UserExtractor.EXT_VAT_ID, new StringType("ATU87654321"));
		Organization.OrganizationContactComponent contact = o.addContact();
		contact.getName().setFamily("Berger").addGiven("Karl");
		contact.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setValue("+43 316 1234");
		contact.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue("karl@labor.example.org");

		int before = host.mail.getReceivedMessages().length;
		assertEquals(201, RegistrationHost.post(host.url("OrganizationRegistration") + "/", o).statusCode());
		// The first mail after the count taken above.
		MimeMessage mail = host.mail.getReceivedMessages()[before];
		// The mail goes to the contact person's email, not to the organization's own telecom.
		assertEquals("karl@labor.example.org", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("Dear Karl Berger"));

		// the optional VAT id left out
		o.getExtension().removeIf(e -> e.getUrl().equals(UserExtractor.EXT_VAT_ID));
		// Only the organization-level VAT id is gone; the billing address keeps its own. The same
		// user name is posted again and 201 is still expected.
		assertEquals(201, RegistrationHost.post(host.url("OrganizationRegistration") + "/", o).statusCode());
	}

	@Test
	void userInformationServerCreatesAPatient() throws Exception {
		String url = host.url("UserInformation") + "/Patient";
		int before = host.mail.getReceivedMessages().length;
		// UserInformation takes the Patient at its /Patient path, unlike the registration
		// handler's root path.
		assertEquals(201, RegistrationHost.post(url, patient("fritz", "fritz@example.org")).statusCode());
		assertEquals("fritz@example.org", host.mail.getReceivedMessages()[before].getAllRecipients()[0].toString());

		// errors come back as a server error carrying the OperationOutcome
		Patient noUsername = patient("x", "x@example.org");
		noUsername.getExtension().removeIf(e -> e.getUrl().equals(UserExtractor.EXT_USERNAME));
		HttpResponse<String> rsp = RegistrationHost.post(url, noUsername);
		// Unlike PatientRegistration's 400, this service answers a missing attribute with 500
		// while keeping the REQUIRED issue code.
		assertEquals(500, rsp.statusCode());
		assertEquals(OperationOutcome.IssueType.REQUIRED, issue(rsp).getCode());
	}
}
