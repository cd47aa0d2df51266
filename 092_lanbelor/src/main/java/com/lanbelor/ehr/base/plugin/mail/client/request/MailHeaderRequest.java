package com.lanbelor.ehr.base.plugin.mail.client.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks for the message headers of a mailbox; the base of the request for its message counts.
 */
public class MailHeaderRequest extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private String email;

	public MailHeaderRequest() {
	}

	public MailHeaderRequest(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" email: " + email).toString();
	}
}
