/*
 * Names one message of one mailbox by address and uid, both fixed at construction. The no-argument
 * constructor leaves both null.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks for the content of a message of a mailbox.
 */
public class MailContentRequest extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private String email;
	private String messageUID;

	public MailContentRequest() {
	}

	public MailContentRequest(String email, String messageUID) {
		this.email = email;
		this.messageUID = messageUID;
	}

	public String getEmail() {
		return email;
	}

	public String getMessageUID() {
		return messageUID;
	}

	@Override
	public String toString() {
		// Both identifiers are logged so that a failed lookup can be traced to its message.
		return toStringBaseRequest(getClass()).append(" email: " + email + " message: " + messageUID).toString();
	}
}
