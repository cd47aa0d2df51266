/*
 * Declares the synchronous GWT RPC contract for contacts: five ways to add a contact, three
 * listing calls, and delegate, invalidate and last-active calls, each taking one request object
 * and returning one response object. Both server servlets implement these methods, while browser
 * code calls them through the matching async interface obtained from Util. The add and list
 * methods declare Exception; delegate, invalidate and getLastActiveContact declare EhrException.
 */
package com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * GWT resolves this path against the module base URL to reach the servlet, so it must match the
 * servlet's mapping.
 */
@RemoteServiceRelativePath("EhrRS_TrsClient")

public interface EhrRS_TrsClient extends RemoteService {

	TrsClientAddContactRsp addContact(TrsClientAddContactRq trsClientAddContactRq) throws Exception;
	TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq trsClientAddContactRq) throws Exception;
	TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq trsClientAddContactRq) throws Exception;
	TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq trsClientAddContactRq) throws Exception;
	TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq trsClientAddContactRq) throws Exception;
	
	TrsClientListContactsRsp listContacts(TrsClientListContactsRq trsClientListContactsRq) throws Exception;

	TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq trsClientDelegateContactRq)
			throws EhrException;

	TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq trsClientInvalidateContactRq)
			throws EhrException;

	TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq trsClientGetLastActiveContactRq)
			throws EhrException;
	
	TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq trsClientListContactsRq) throws Exception;
	TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq trsClientListContactsRq) throws Exception;
	
	/**
	 * Caches the client proxy: the first getInstance call has GWT.create generate it from this
	 * interface, and later calls return that same instance.
	 */
	class Util {
		private static EhrRS_TrsClientAsync instance;
		
		public static EhrRS_TrsClientAsync getInstance() {
			if (instance == null) {
				instance = GWT.create(EhrRS_TrsClient.class);
			}
			return instance;
		}
	}
}
