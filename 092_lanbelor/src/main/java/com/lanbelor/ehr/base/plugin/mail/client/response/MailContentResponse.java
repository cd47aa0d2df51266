/*
 * Carries one message's subject, its body text with that text's MIME type, and its attachments.
 * All fields are fixed at construction.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * The content of a message: its subject, text and MIME type, and its attachments.
 */
public class MailContentResponse extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private String subject;
	private String content;
	/**
	 * Tells the client how to show the body text, for example as plain text or HTML.
	 */
	private String contentMimeType;
	/**
	 * Stored as given; each entry carries the mailbox, message and file name needed to fetch its
	 * bytes.
	 */
	private List<MailAttachment> attachments;

	public MailContentResponse() {
	}

	public MailContentResponse(String subject, String content, String contentMimeType, List<MailAttachment> attachments) {
		this.subject = subject;
		this.content = content;
		this.contentMimeType = contentMimeType;
		this.attachments = attachments;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getContentMimeType() {
		return contentMimeType;
	}

	public List<MailAttachment> getAttachments() {
		return attachments;
	}

	@Override
	public String toString() {
		// Logs only the subject; the body and attachments are left out.
		return toStringBaseRsp(getClass()).append("subject: " + subject).toString();
	}
}
