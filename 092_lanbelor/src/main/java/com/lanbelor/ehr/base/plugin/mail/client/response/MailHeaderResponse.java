/*
 * Carries the list of message headers for one mailbox, fixed at construction.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * The message headers of a mailbox.
 */
public class MailHeaderResponse extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private List<MailHeader> headers;

	public MailHeaderResponse() {
	}

	public MailHeaderResponse(List<MailHeader> headers) {
		// Stored as given, without copying.
		this.headers = headers;
	}

	public List<MailHeader> getHeaders() {
		return headers;
	}

	@Override
	public String toString() {
		// Appends the whole list, so large mailboxes give long log lines.
		return toStringBaseRsp(getClass()).append("headers: " + headers).toString();
	}
}
