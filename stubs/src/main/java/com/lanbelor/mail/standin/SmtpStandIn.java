/*
 * Stand-in for the outside SMTP server that 020's e-mail plugin (the registration and confirmation e-mails of 120 and
 * 118) and 111's registration services send to: GreenMail's SMTP test server on localhost, which keeps the mails it
 * receives (sent by the user "portal", password "secret", of cs/EhrBase.xml); this program prints each of them, so that
 * whoever registers reads the link.
 */
package com.lanbelor.mail.standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * Runs the SMTP server on localhost:&lt;port&gt; (default 2525) until the process ends.
 */
public class SmtpStandIn
{
	public static void main(String[] args) throws Exception
	{
		GreenMail mail = new GreenMail(new ServerSetup(args.length > 0 ? Integer.parseInt(args[0]) : 2525, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser("portal@localhost", "portal", "secret");
		mail.start();
		System.out.println("SMTP stand-in on localhost:" + mail.getSmtp().getPort());
		int printed = 0;
		while (true)
		{
			mail.waitForIncomingEmail(printed + 1);
			MimeMessage[] received = mail.getReceivedMessages();
			for (; printed < received.length; printed++)
			{
				System.out.println("Mail to " + GreenMailUtil.getAddressList(received[printed].getAllRecipients()) + ": "
						+ received[printed].getSubject() + "\n" + GreenMailUtil.getBody(received[printed]));
			}
		}
	}
}
