/*
 * Runs the mail client plugin against MailboxStandIn through the web app. The mailbox server's
 * IMAP port replaces the shipped port in the configuration before the web app deploys it. Two
 * mails are then sent to Jane's address over plain SMTP. A single test walks her mailbox through
 * counting, listing, reading, fetching the attachment, importing it through the XDM service,
 * marking it unseen and deleting it, using the calls the portal makes. Later steps rely on the
 * state that earlier steps leave on the server, and Max's mailbox stays empty.
 */
package com.lanbelor.ehr.base.plugin.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPTest;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_MailClient;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_XdmImport;
import com.lanbelor.mail.standin.MailboxStandIn;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mail client plugin as the EHR portal calls it (002's NaviReportPanel, MailList, MailContent): the mailbox of a
 * user of the web app's log-in at the IMAP server stand-in, where two mails were delivered by SMTP, counted, listed,
 * read (the attachment opened and its XDM media imported), marked unseen and deleted; an empty mailbox lists nothing.
 */
class MailClientEBPTest {

	/**
	 * Both addresses are given to MailboxStandIn with the password secret; only JANE is sent any
	 * mail.
	 */
	private static final String JANE = "jane.doe@localhost", MAX = "max.muster@localhost";

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer web;
	/**
	 * Registered through cfg.start, so close stops it only after the shipped configuration has
	 * been deployed again.
	 */
	private static MailboxStandIn mailboxes;

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		// Started before the configuration is changed, because the IMAP port it reports is needed
		// for the replacement below.
		mailboxes = cfg.start(new MailboxStandIn(0, 0, JANE + ":secret", MAX + ":secret"));
		// Must come before webApp, which deploys cfg as it stands at that moment; a later replace
		// would not reach the running application.
		cfg.replace("port=\"3143\"", "port=\"" + mailboxes.imapPort() + "\"");
		web = cfg.webApp();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/** A mail to Jane's address, delivered by SMTP to the stand-in (as a mail server sends it on). */
	private static void send(String subject, String text, String zipBase64) throws Exception {
		// Without an attachment the body is plain text. With one, it is a two-part multipart/mixed
		// message whose second part carries the base64 zip as media.zip, which is the file name
		// the content check expects.
		String body = zipBase64 == null ? "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + text
				: "Content-Type: multipart/mixed; boundary=b1\r\n\r\n--b1\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + text
						+ "\r\n--b1\r\nContent-Type: application/zip\r\nContent-Disposition: attachment; filename=media.zip\r\n"
						+ "Content-Transfer-Encoding: base64\r\n\r\n" + zipBase64 + "\r\n--b1--";
		try (Socket smtp = new Socket("127.0.0.1", mailboxes.smtpPort())) {
			BufferedReader in = new BufferedReader(new InputStreamReader(smtp.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(smtp.getOutputStream(), StandardCharsets.UTF_8);
			// Reads the server greeting first, so each later readLine pairs with the command just
			// written.
			in.readLine();
			for (String line : new String[] { "HELO lab", "MAIL FROM:<lab@hospital.example>", "RCPT TO:<" + JANE + ">", "DATA",
					"From: lab@hospital.example\r\nTo: " + JANE + "\r\nSubject: " + subject + "\r\nMIME-Version: 1.0\r\n" + body + "\r\n.", "QUIT" }) {
				out.write(line + "\r\n");
				out.flush();
				// Every SMTP reply must start with 2 or 3; any other reply fails the test and
				// names the command that caused it.
				assertTrue(in.readLine().matches("[23].*"), line);
			}
		}
	}

	@Test
	void aUsersMailsAreCountedListedReadAndChanged() throws Exception {
		// Uses the same XDM zip as the XDM import test, so importing it later must find the
		// patient P1.
		byte[] media = XdmImportEBPTest.media();
		// The MIME encoder breaks the base64 text into lines, as a mail body carries it.
		send("Lab report", "Dear colleague,\r\nthe report is attached.", Base64.getMimeEncoder().encodeToString(media));
		send("Discharge", "Discharged today.", null);
		HttpClient user = WebAppLogIn.client(web, "JaneDoe", "Jane Doe", "Doctor");

		MailMessageCountResponse count = (MailMessageCountResponse) web.call(user, EhrRS_MailClient.class, "getMailMessageCount", new MailMessageCountRequest(JANE));
		assertEquals(2, count.getTotalMessages());
		assertEquals(2, count.getUnreadMessages());
		assertEquals(5, count.getInterval());

		List<MailHeader> headers = ((MailHeaderResponse) web.call(user, EhrRS_MailClient.class, "getMailHeaders", new MailHeaderRequest(JANE))).getHeaders();
		// The server's order is not relied on: sorting by subject puts Discharge at index 0 and
		// Lab report at index 1, so lab is the mail with the attachment.
		headers.sort(Comparator.comparing(MailHeader::getSubject));
		assertEquals("[Discharge, Lab report]", headers.stream().map(MailHeader::getSubject).toList().toString());
		MailHeader lab = headers.get(1);
		assertTrue(lab.isAttachment() && !headers.get(0).isAttachment());
		assertEquals("lab@hospital.example", lab.getFrom());
		assertFalse(lab.isSeen());

		MailContentResponse content = (MailContentResponse) web.call(user, EhrRS_MailClient.class, "getMailContent", new MailContentRequest(JANE, lab.getMessageUID()));
		assertEquals("Dear colleague,\r\nthe report is attached.", content.getContent());
		assertEquals("text/plain", content.getContentMimeType());
		assertEquals("media.zip", content.getAttachments().get(0).getFilename());
		// the attachment opened as MailAttachment opens it, its XDM media imported (uploadXdmDirect)
		MailAttachment attachment = content.getAttachments().get(0);
		// The attachment URL is relative to the web app's module path, and the bytes served for it
		// must equal the zip that was sent.
		assertArrayEquals(media, user.send(HttpRequest.newBuilder(URI.create(web.url("/EllaLin/EllaLin/" + attachment.getUrl()))).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body());
		// Importing by mail UID and file name lets the server take the attachment straight from
		// the mailbox. The returned directory id is then used to read the patient on the media.
		String dir = ((XdmUploadRsp) web.call(user, EhrRS_XdmImport.class, "uploadXdmDirect",
				new XdmDirectImportRequest(JANE, lab.getMessageUID(), attachment.getFilename(), attachment.getMimeType()))).getDirectoryID();
		assertEquals("P1", ((XdmPatientOnMediaRsp) web.call(user, EhrRS_XdmImport.class, "getPatientOnMedia", new XdmPatientOnMediaRq(dir))).getPatients()
				.get(0).getPid().get(0).getPatientID());
		// read: seen
		assertEquals(1, ((MailMessageCountResponse) web.call(user, EhrRS_MailClient.class, "getMailMessageCount", new MailMessageCountRequest(JANE))).getUnreadMessages());

		// unseen again, then deleted (as MailList sends them)
		MailModificationRequest unseen = new MailModificationRequest();
		unseen.setEmail(JANE);
		// With both flags false, the change only marks the mail unseen; the unread count going
		// back to 2 below shows that.
		unseen.setModification(new ArrayList<MailModification>(List.of(new MailModification(JANE, lab.getMessageUID(), false, false))));
		web.call(user, EhrRS_MailClient.class, "modifyMail", unseen);
		// Two unread mails again confirms that the server stored the unseen mark, after reading
		// the content had left one unread.
		assertEquals(2, ((MailMessageCountResponse) web.call(user, EhrRS_MailClient.class, "getMailMessageCount", new MailMessageCountRequest(JANE))).getUnreadMessages());
		MailModificationRequest delete = new MailModificationRequest();
		delete.setEmail(JANE);
		// Only the last flag differs from the unseen request, and it turns this change into a
		// delete.
		delete.setModification(new ArrayList<MailModification>(List.of(new MailModification(JANE, lab.getMessageUID(), false, true))));
		web.call(user, EhrRS_MailClient.class, "modifyMail", delete);
		// After the delete only Discharge remains, so a single header needs no sorting.
		assertEquals("[Discharge]", ((MailHeaderResponse) web.call(user, EhrRS_MailClient.class, "getMailHeaders", new MailHeaderRequest(JANE))).getHeaders()
				.stream().map(MailHeader::getSubject).toList().toString());

		// an empty mailbox
		assertTrue(((MailHeaderResponse) web.call(user, EhrRS_MailClient.class, "getMailHeaders", new MailHeaderRequest(MAX))).getHeaders().isEmpty());
	}
}
