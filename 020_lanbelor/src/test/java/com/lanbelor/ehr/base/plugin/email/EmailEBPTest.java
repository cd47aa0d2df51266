/*
 * Deploys the e-mail plugin through EhrBaseTestCfg with two EmailConfigurations, both sending to a
 * GreenMail SMTP server, then sends through the plugin's access object and checks what the server
 * received. Templates and attachments lie in a temporary directory whose path is published through
 * the system property that baseDir names. The two configurations differ in the attachment size
 * against the same 1 KB limit: verification attaches a 5-byte file, tooBig a 2048-byte one. Each
 * test opens its own session, and both tests share the one mail server.
 */
package com.lanbelor.ehr.base.plugin.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.email.data.EmailTemplateValue;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The e-mail plugin through the ehr base: found by its PluginCfg.xml, configured by an EmailEBP element (the test's in
 * place of the shipped one of cs/EhrBase.xml) whose templates lie in a temporary base directory, sending to an SMTP test
 * server (GreenMail) on 127.0.0.1.
 */
class EmailEBPTest {

	private static GreenMail mail;
	private static EhrBaseTestCfg cfg;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		int port;
		// Opens a socket on port 0 only to learn a free port, then closes it so GreenMail can bind
		// that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// The account must match the user and password that the server configuration below gives
		// the plugin.
		mail.setUser("portal@localhost", "portal", "secret");
		mail.start();
		Path dir = Files.createTempDirectory("emailebp");
		// The ${givenName}, ${familyName} and ${link} placeholders are filled from the request's
		// templateValues.
		Files.writeString(dir.resolve("verify.txt"), "Dear ${givenName} ${familyName}, please open ${link}");
		Files.writeString(dir.resolve("terms.txt"), "terms");
		// 2048 bytes is 2 KB, over the maxSizeKB of 1 that tooBig sets for it.
		Files.write(dir.resolve("big.bin"), new byte[2048]);
		// the base directory is the one the system property of its name gives
		System.setProperty("emailEBPTestTemplates", dir.toString());
		String server = "<EmailServerConfiguration server=\"127.0.0.1\" port=\"" + port + "\" user=\"portal\" password=\"secret\" useEndpoint=\"true\"/>";
		cfg.plugin("<EmailEBP key=\"EmailEBP\" baseDir=\"emailEBPTestTemplates\">"
				+ "<EmailConfiguration key=\"verification\">" + server
				+ "<EmailContentConfiguration fromAddress=\"portal@localhost\" fromName=\"Portal\" subject=\"Verification\" toAddresses=\"admin@localhost\""
				+ " contentType=\"text/plain; charset=UTF-8\" contentTemplateFile=\"verify.txt\"><EmailContentAttachment filePath=\"terms.txt\" maxSizeKB=\"1\"/>"
				+ "</EmailContentConfiguration></EmailConfiguration>"
				+ "<EmailConfiguration key=\"tooBig\">" + server
				+ "<EmailContentConfiguration fromAddress=\"portal@localhost\" fromName=\"Portal\" subject=\"Big\" toAddresses=\"admin@localhost\""
				+ " contentType=\"text/plain\" contentTemplateFile=\"verify.txt\"><EmailContentAttachment filePath=\"big.bin\" maxSizeKB=\"1\"/>"
				+ "</EmailContentConfiguration></EmailConfiguration></EmailEBP>").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		mail.stop();
		cfg.close();
	}

	/**
	 * The session must be registered with the application before its plugin access is requested by
	 * plugin name.
	 */
	private static EmailEBPAccess plugin(String id) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		EhrApplication.getInstance().addEhrSession(session);
		return (EmailEBPAccess) session.getPluginAccess(EmailEBPCreator.PLUGIN_NAME);
	}

	/**
	 * Fills all three placeholders of verify.txt, so the filled text can be compared in full.
	 */
	private static EmailSendRq rq(String configName, String email) {
		EmailSendRq rq = new EmailSendRq();
		rq.setConfigName(configName);
		rq.setEmail(email);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(EmailTemplateValue.GIVEN_NAME, "Anna");
		values.put(EmailTemplateValue.FAMILY_NAME, "Berger");
		values.put(EmailTemplateValue.LINK, "http://localhost/verify?id=1");
		rq.setTemplateValues(values);
		return rq;
	}

	@Test
	void templateEmailIsSentWithItsValuesAndAttachment() throws Exception {
		plugin("email-s1").sendEmail(rq("verification", "anna@localhost"), null);

		// Waits up to 5000 ms for at least one message to arrive.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		// Takes the last message, since the server is shared and may already hold messages from
		// the other test.
		MimeMessage m = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
		// The recipient is the request's address, not the configured admin@localhost.
		assertEquals("anna@localhost", m.getAllRecipients()[0].toString());
		assertEquals("Verification", m.getSubject());
		// the raw message: the filled template and the attachment as parts of a multipart
		String body = GreenMailUtil.getBody(m);
		assertTrue(body.contains("Dear Anna Berger, please open http://localhost/verify?id=1"), body);
		assertTrue(body.contains("filename=terms.txt"), body);
	}

	@Test
	void unknownConfigurationAndOversizedAttachmentSendNothing() throws Exception {
		EmailEBPAccess plugin = plugin("email-s2");
		// Counted first, so the final check covers only the two failed sends.
		int before = mail.getReceivedMessages().length;

		assertThrows(EhrException.class, () -> plugin.sendEmail(rq("noSuchConfig", "anna@localhost"), null));
		// With no e-mail given, the configured receivers apply, so the 2048-byte attachment over
		// its 1 KB limit is left as the cause of the failure.
		assertThrows(EhrException.class, () -> plugin.sendEmail(rq("tooBig", null), null));
		assertEquals(before, mail.getReceivedMessages().length);
	}
}
