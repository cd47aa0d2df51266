/*
 * Callback counterpart of EhrRS_MailClient. Each method keeps its twin's name and request, returns
 * void, and reports the twin's result or the thrown EhrException through its AsyncCallback.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;

/**
 * The asynchronous interface of EhrRS_MailClient.
 */
public interface EhrRS_MailClientAsync {
	void getMailMessageCount(MailMessageCountRequest rq, AsyncCallback<MailMessageCountResponse> callback);

	void getMailHeaders(MailHeaderRequest rq, AsyncCallback<MailHeaderResponse> callback);

	void getMailContent(MailContentRequest rq, AsyncCallback<MailContentResponse> callback);

	/**
	 * Void stands in for the synchronous void result, so onSuccess signals only that the change
	 * completed.
	 */
	void modifyMail(MailModificationRequest rq, AsyncCallback<Void> callback);
}
