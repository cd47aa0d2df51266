package com.lanbelor.ehr.base.plugin.mail;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The mail client plugin (Direct mail): a mailbox's message counts, headers and contents at the mail server, its
 * messages marked seen, unseen or deleted.
 */
public interface MailClientEBPAccess extends EhrBasePluginAccess {

	MailMessageCountResponse getMailMessageCount(MailMessageCountRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	MailHeaderResponse getMailHeaders(MailHeaderRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	MailContentResponse getMailContent(MailContentRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/** The content of a message's attachment (for its download and the XDM import of its media). */
	byte[] getAttachment(String email, String messageUID, String filename) throws EhrException;

	void modifyMail(MailModificationRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
