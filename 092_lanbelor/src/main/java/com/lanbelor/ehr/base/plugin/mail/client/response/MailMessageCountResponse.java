/*
 * Carries a mailbox's total, unread and new message counts, together with how many minutes the
 * client waits before asking again. All four are fixed at construction.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The message counts of a mailbox, and every how many minutes the client asks again.
 */
public class MailMessageCountResponse extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private int totalMessages;
	private int unreadMessages;
	private int newMessages;
	/**
	 * The polling period in minutes that the client uses before its next count request.
	 */
	private int interval;

	public MailMessageCountResponse() {
	}

	public MailMessageCountResponse(int totalMessages, int unreadMessages, int newMessages, int interval) {
		this.totalMessages = totalMessages;
		this.unreadMessages = unreadMessages;
		this.newMessages = newMessages;
		this.interval = interval;
	}

	public int getTotalMessages() {
		return totalMessages;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public int getNewMessages() {
		return newMessages;
	}

	public int getInterval() {
		return interval;
	}

	@Override
	public String toString() {
		// Logs only the total; the unread and new counts and the interval are left out.
		return toStringBaseRsp(getClass()).append("total: " + totalMessages).toString();
	}
}
