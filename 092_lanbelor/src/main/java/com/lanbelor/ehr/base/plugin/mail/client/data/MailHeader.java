/*
 * Describes one message of a mailbox. Every field is set by the constructor, and only the new and
 * seen flags can change afterwards through setters.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The header of a message in a mailbox (Direct mail): sender, recipients, subject, when it came,
 * whether it has attachments and is new or seen.
 */
public class MailHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	private String email;
	/**
	 * Together with email, this identifies the message for content, attachment and modification
	 * requests.
	 */
	private String messageUID;
	private String from;
	/**
	 * Stored as given, so the caller's list is shared rather than copied.
	 */
	private List<String> recipients;
	private String subject;
	private Date received;
	private boolean attachment;
	/**
	 * Separate from seen, so a message can be both not new and not yet read, or any other
	 * combination.
	 */
	private boolean isNew;
	private boolean seen;

	public MailHeader() {
	}

	public MailHeader(String email, String messageUID, String from, List<String> recipients, String subject,
			Date received, boolean attachment, boolean isNew, boolean seen) {
		this.email = email;
		this.messageUID = messageUID;
		this.from = from;
		this.recipients = recipients;
		this.subject = subject;
		this.received = received;
		this.attachment = attachment;
		this.isNew = isNew;
		this.seen = seen;
	}

	public String getEmail() {
		return email;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public String getFrom() {
		return from;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getSubject() {
		return subject;
	}

	public Date getReceived() {
		return received;
	}

	public boolean isAttachment() {
		return attachment;
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * One of the only two setters, so these flags can be changed after construction, for example
	 * after a modification.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}
}
