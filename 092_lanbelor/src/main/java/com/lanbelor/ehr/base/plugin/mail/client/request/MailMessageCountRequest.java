package com.lanbelor.ehr.base.plugin.mail.client.request;

/**
 * Asks for the message counts of a mailbox.
 */
public class MailMessageCountRequest extends MailHeaderRequest {
	private static final long serialVersionUID = 1L;

	public MailMessageCountRequest() {
	}

	public MailMessageCountRequest(String email) {
		super(email);
	}
}
