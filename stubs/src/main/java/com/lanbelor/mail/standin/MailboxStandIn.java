/*
 * Stand-in for the outside mail server of the Direct mail mailboxes that 092's mail client plugin reads (the EHR
 * portal's mail screens): GreenMail's IMAP server on localhost, with an SMTP server that delivers into its mailboxes.
 * Each mailbox logs in with its address and its password.
 */
package com.lanbelor.mail.standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;

/**
 * Runs IMAP on localhost:&lt;imap port&gt; (default 3143) and SMTP on localhost:&lt;smtp port&gt; (default 3025) with the
 * mailboxes given as address:password (default jane@localhost:secret and max@localhost:secret, the e-mail addresses of
 * the users JaneDoe and MaxMuster in 149's LDIF) until the process ends; port 0 takes a free port.
 */
public class MailboxStandIn implements AutoCloseable
{
	private final GreenMail mail;

	public MailboxStandIn(int imapPort, int smtpPort, String... mailboxes)
	{
		// GreenMail reads the mails it stores with jakarta mail, whose handlers the class path's older mail library
		// (javax.mail of the SOAP stack) names for the same types in its own mailcap: the jakarta ones come first
		MailcapCommandMap handlers = new MailcapCommandMap();
		for (String type : new String[] { "text/plain", "text/html", "text/xml", "message/rfc822" })
			handlers.addMailcap(type + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + type.replace('/', '_'));
		handlers.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
		CommandMap.setDefaultCommandMap(handlers);
		ServerSetup imap = new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
		ServerSetup smtp = new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		mail = new GreenMail(new ServerSetup[] { imapPort == 0 ? imap.dynamicPort() : imap, smtpPort == 0 ? smtp.dynamicPort() : smtp });
		for (String box : mailboxes)
			mail.setUser(box.substring(0, box.lastIndexOf(':')), box.substring(0, box.lastIndexOf(':')), box.substring(box.lastIndexOf(':') + 1));
		mail.start();
	}

	public int imapPort()
	{
		return mail.getImap().getPort();
	}

	public int smtpPort()
	{
		return mail.getSmtp().getPort();
	}

	public static void main(String[] args)
	{
		String[] boxes = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new String[] { "jane@localhost:secret", "max@localhost:secret" };
		MailboxStandIn s = new MailboxStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 3143, args.length > 1 ? Integer.parseInt(args[1]) : 3025, boxes);
		System.out.println("Mailbox stand-in: IMAP on localhost:" + s.imapPort() + ", SMTP on localhost:" + s.smtpPort() + ", mailboxes " + String.join(" ", boxes));
	}

	@Override
	public void close()
	{
		mail.stop();
	}
}
