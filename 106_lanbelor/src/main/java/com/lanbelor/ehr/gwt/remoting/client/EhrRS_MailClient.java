/*
 * Declares the synchronous GWT RPC contract for reading a mailbox: the number of messages, a list
 * of headers and the content of one message. It also covers changing a message. Each read has its
 * own request and response type, and the change returns nothing. Util lazily creates and shares
 * the single generated EhrRS_MailClientAsync proxy, bound to the relative path EhrRS_MailClient.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the mail client service (Direct mail): message counts, headers, contents and changes.
 */
@RemoteServiceRelativePath("EhrRS_MailClient")
public interface EhrRS_MailClient extends RemoteService {
	MailMessageCountResponse getMailMessageCount(MailMessageCountRequest rq) throws EhrException;

	MailHeaderResponse getMailHeaders(MailHeaderRequest rq) throws EhrException;

	MailContentResponse getMailContent(MailContentRequest rq) throws EhrException;

	/**
	 * Because this returns void, the async twin must use AsyncCallback<Void>, whose success value
	 * is always null.
	 */
	void modifyMail(MailModificationRequest rq) throws EhrException;

	public static class Util {
		private static EhrRS_MailClientAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_MailClientAsync getInstance() {
			// The proxy is created on first call and reused afterwards, so all mail calls share
			// one proxy.
			if (instance == null)
				instance = (EhrRS_MailClientAsync) GWT.create(EhrRS_MailClient.class);
			return instance;
		}
	}
}
