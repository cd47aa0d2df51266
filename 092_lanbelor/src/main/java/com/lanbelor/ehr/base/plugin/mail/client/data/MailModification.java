/*
 * Describes one change to one message, chosen by mailbox and message uid. Both flags are fixed at
 * construction.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

import java.io.Serializable;

/**
 * Marks a message seen or unseen, or deletes it.
 */
public class MailModification implements Serializable {
	private static final long serialVersionUID = 1L;

	private String email;
	private String messageUID;
	/**
	 * The read state to set on the message.
	 */
	private boolean seen;
	/**
	 * When true, the message is to be deleted rather than only marked.
	 */
	private boolean delete;

	public MailModification() {
	}

	public MailModification(String email, String messageUID, boolean seen, boolean delete) {
		this.email = email;
		this.messageUID = messageUID;
		this.seen = seen;
		this.delete = delete;
	}

	public String getEmail() {
		return email;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public boolean isSeen() {
		return seen;
	}

	public boolean isDelete() {
		return delete;
	}
}
