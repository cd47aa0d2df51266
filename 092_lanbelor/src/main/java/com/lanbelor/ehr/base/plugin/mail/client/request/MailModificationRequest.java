/*
 * Carries one mailbox address and a list of changes to its messages. Both are null until their
 * setters run.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * Changes messages of a mailbox.
 */
public class MailModificationRequest extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private String email;
	/**
	 * Stored as given; each element names its own mailbox address as well as its message.
	 */
	private List<MailModification> modification;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<MailModification> getModification() {
		return modification;
	}

	public void setModification(List<MailModification> modification) {
		this.modification = modification;
	}

	@Override
	public String toString() {
		// Logs only the mailbox; the list of changes is left out.
		return toStringBaseRequest(getClass()).append(" email: " + email).toString();
	}
}
