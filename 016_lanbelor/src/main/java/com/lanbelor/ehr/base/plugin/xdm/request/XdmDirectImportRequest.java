/*
 * Serializable request naming one mail attachment to import by mailbox address, message UID, file
 * name and MIME type; its text form adds the file name and message UID.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Imports the XDM media that a message of a mailbox carries as attachment (Direct mail).
 */
public class XdmDirectImportRequest extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private MailAttachment attachment;

	/**
	 * Leaves the attachment null until the other constructor is used.
	 */
	public XdmDirectImportRequest() {
	}

	public XdmDirectImportRequest(String email, String messageUID, String filename, String mimeType) {
		this.attachment = new MailAttachment(email, messageUID, filename, mimeType);
	}

	public MailAttachment getAttachment() {
		return attachment;
	}

	@Override
	public String toString() {
		return toStringBaseRequest(getClass()).append(" attachment: " + attachment.getFilename() + " of " + attachment.getMessageUID()).toString();
	}
}
