/*
 * Async twin of EhrRS_TrsClient for browser code: each method has the same name and request
 * parameter as its synchronous counterpart, returns void, and takes an AsyncCallback typed with
 * the synchronous return type. GWT pairs the two interfaces by this naming and signature rule, so
 * adding or changing a method in one needs the same change in the other. Results and thrown
 * exceptions reach the caller only through the callback's onSuccess or onFailure.
 */
package com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientDelegateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;

public interface EhrRS_TrsClientAsync {

	/**
	 * Returns at once; the response arrives later in callback, so code after the call must not
	 * assume the server has answered.
	 */
	void addContact(TrsClientAddContactRq trsClientAddContactRq, AsyncCallback<TrsClientAddContactRsp> callback);
	void addContactAmbulant(TrsClientAddContactRq trsClientAddContactRq, AsyncCallback<TrsClientAddContactRsp> callback);
	void addContactDelegation(TrsClientAddContactRq trsClientAddContactRq, AsyncCallback<TrsClientAddContactRsp> callback);
	void addContactAdmission(TrsClientAddContactRq trsClientAddContactRq, AsyncCallback<TrsClientAddContactRsp> callback);
	void addContactDischarge(TrsClientAddContactRq trsClientAddContactRq, AsyncCallback<TrsClientAddContactRsp> callback);
	
	void listContacts(TrsClientListContactsRq trsClientListContactsRq, AsyncCallback<TrsClientListContactsRsp> callback);

	void delegateContact(TrsClientDelegateContactRq trsClientDelegateContactRq,
			AsyncCallback<TrsClientDelegateContactRsp> callback);

	void invalidateContact(TrsClientInvalidateContactRq trsClientInvalidateContactRq,
			AsyncCallback<TrsClientInvalidateContactRsp> callback);

	/**
	 * The callback is typed with TrsClientGetLastActiveContactRsp; an EhrException thrown on the
	 * server arrives through onFailure.
	 */
	void getLastActiveContact(TrsClientGetLastActiveContactRq trsCLientGetLastActiveContactRq,
			AsyncCallback<TrsClientGetLastActiveContactRsp> callback);
	
	void listContactsGdaAll(TrsClientListContactsRq trsClientListContactsRq, AsyncCallback<TrsClientListContactsRsp> callback);
	void listContactsGdaLastActive(TrsClientListContactsRq trsClientListContactsRq, AsyncCallback<TrsClientListContactsRsp> callback);
}
