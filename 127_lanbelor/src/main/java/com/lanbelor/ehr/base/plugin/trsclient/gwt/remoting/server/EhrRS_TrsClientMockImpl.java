/*
 * Alternative implementation of the TRS client RPC interface that answers every call from one
 * TrsClientMockHandler instead of a session plugin. It extends the plain GWT RemoteServiceServlet,
 * so unlike EhrRS_TrsClientImpl it uses no EHR session and builds no connection context. Each
 * method passes only the request to the handler method of the same name and returns its result
 * unchanged.
 */
package com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
import com.lanbelor.ehr.base.plugin.trsclient.handler.TrsClientMockHandler;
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

public class EhrRS_TrsClientMockImpl extends RemoteServiceServlet 
		implements EhrRS_TrsClient {

	private static final long serialVersionUID = -6723819604731611440L;
	
	/**
	 * Static, so one handler is created when the class loads and shared by every instance of this
	 * servlet and every concurrent request; any state the handler keeps is common to all clients.
	 */
	protected static final TrsClientMockHandler trsClientMock = new TrsClientMockHandler();

	
	/**
	 * Passes the request straight to the shared handler; there is no session or plugin lookup, so
	 * nothing here depends on an EHR session.
	 */
	@Override
	public TrsClientAddContactRsp addContact(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		return trsClientMock.addContact(trsClientAddContactRq);
	}
	

	@Override
	public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		return trsClientMock.addContactAmbulant(trsClientAddContactRq);
	}
	

	@Override
	public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		return trsClientMock.addContactDelegation(trsClientAddContactRq);
	}
	

	@Override
	public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		return trsClientMock.addContactAdmission(trsClientAddContactRq);
	}
	
	
	@Override
	public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		return trsClientMock.addContactDischarge(trsClientAddContactRq);
	}
	

	@Override
	public TrsClientListContactsRsp listContacts(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		return trsClientMock.listContacts(trsClientListContactsRq);
	}

	
	/**
	 * The three methods declaring EhrException require the handler's matching methods to throw no
	 * other checked exception, or this class would not compile.
	 */
	@Override
	public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq trsClientDelegateContactRq)
			throws EhrException {
		return trsClientMock.delegateContact(trsClientDelegateContactRq);
	}
	
	
	@Override
	public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq trsClientInvalidateContactRq)
			throws EhrException {
		return trsClientMock.invalidateContact(trsClientInvalidateContactRq);
	}
	

	@Override
	public TrsClientGetLastActiveContactRsp getLastActiveContact(
			TrsClientGetLastActiveContactRq trsClientGetLastActiveContactRq) throws EhrException {
		return trsClientMock.getLastActiveContact(trsClientGetLastActiveContactRq);
	}
	
	
	/**
	 * The GDA listing calls reuse the list request and response types and go to separate handler
	 * methods.
	 */
	@Override
	public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		return trsClientMock.listContactsGdaAll(trsClientListContactsRq);
	}
	
	
	@Override
	public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		return trsClientMock.listContactsGdaLastActive(trsClientListContactsRq);
	}
}
