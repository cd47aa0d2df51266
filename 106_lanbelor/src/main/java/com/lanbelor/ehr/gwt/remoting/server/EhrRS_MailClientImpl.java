/*
 * Gives the web client a mailbox's message count, headers and contents, and lets it change
 * messages; every call is forwarded to the mail client plugin of the caller's EHR session. Each
 * method resolves the plugin through plugin(), builds a new plugin connection context and passes
 * null as the last argument. Results and EhrException travel back unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.mail.MailClientEBPAccess;
import com.lanbelor.ehr.base.plugin.mail.MailClientEBPCreator;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_MailClient;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The mail client service (Direct mail): a mailbox's counts, headers, contents and changes through the session's
 * mail client plugin.
 */
public class EhrRS_MailClientImpl extends SpiritRemoteServiceServlet implements EhrRS_MailClient {

	private static final long serialVersionUID = 1L;

	/**
	 * A plugin registered under this name but of another type fails here with ClassCastException
	 * before any mail call is made.
	 */
	private MailClientEBPAccess plugin() throws EhrException {
		return (MailClientEBPAccess) getEhrSession().getPluginAccess(MailClientEBPCreator.PLUGIN_NAME);
	}

	@Override
	public MailMessageCountResponse getMailMessageCount(MailMessageCountRequest rq) throws EhrException {
		return plugin().getMailMessageCount(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public MailHeaderResponse getMailHeaders(MailHeaderRequest rq) throws EhrException {
		return plugin().getMailHeaders(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public MailContentResponse getMailContent(MailContentRequest rq) throws EhrException {
		return plugin().getMailContent(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public void modifyMail(MailModificationRequest rq) throws EhrException {
		// Nothing is returned, so the client learns of a failed change only through the
		// EhrException the plugin throws.
		plugin().modifyMail(rq, createEhrBasePluginConnectionContext(), null);
	}
}
