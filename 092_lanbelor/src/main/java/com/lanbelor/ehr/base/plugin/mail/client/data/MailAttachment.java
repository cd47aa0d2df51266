package com.lanbelor.ehr.base.plugin.mail.client.data;

import java.io.Serializable;

/**
 * An attachment of a message: the mailbox and message it belongs to, its file name and MIME type.
 */
public class MailAttachment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String email;
	private String messageUID;
	private String filename;
	private String mimeType;
	private String url;
	private long size;

	public MailAttachment() {
	}

	public MailAttachment(String email, String messageUID, String filename, String mimeType) {
		this.email = email;
		this.messageUID = messageUID;
		this.filename = filename;
		this.mimeType = mimeType;
	}

	public String getEmail() {
		return email;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Where the browser loads the attachment from.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The size of the attachment in kB.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
