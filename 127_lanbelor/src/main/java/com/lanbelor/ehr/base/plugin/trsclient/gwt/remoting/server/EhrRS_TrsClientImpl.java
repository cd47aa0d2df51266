/*
 * Server-side servlet for the TRS client RPC interface that forwards each call to the plugin held
 * in the current EHR session under the key TrsClientEBP. Every method takes the same two steps:
 * look up the plugin through getPluginTrsClient, then call its method of the same name with the
 * request and a new context from createEhrBasePluginConnectionContext. No request is inspected or
 * altered here, and the plugin's response or exception goes back to the GWT client as is.
 */
package com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPAccess;
import com.lanbelor.ehr.base.plugin.trsclient.gwt.remoting.client.EhrRS_TrsClient;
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
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_TrsClientImpl extends SpiritRemoteServiceServlet implements EhrRS_TrsClient {

	private static final long serialVersionUID = 4803313137772861943L;
	

	/**
	 * Looks the plugin up on every call rather than caching it, so each call uses whatever
	 * getEhrSession returns at that moment. The cast throws ClassCastException if the entry is not
	 * a TrsClientEBPAccess; if the lookup yields null the cast passes and the next method call
	 * throws NullPointerException. Overriding this in a subclass changes the target of every
	 * method below.
	 */
	protected TrsClientEBPAccess getPluginTrsClient() throws EhrException {
		return (TrsClientEBPAccess) getEhrSession().getPluginAccess("TrsClientEBP");
	}
	

	@Override
	public TrsClientAddContactRsp addContact(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		// The plugin is fetched first, so a failed lookup throws before any connection context is
		// created.
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		// A fresh connection context is built for each call and handed to the plugin together with
		// the unchanged request.
		return pluginTrsClient.addContact(trsClientAddContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	/**
	 * Same forwarding as addContact, sent to the plugin's ambulant variant; the add methods below
	 * differ only in which plugin method receives the request.
	 */
	@Override
	public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.addContactAmbulant(trsClientAddContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	@Override
	public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.addContactDelegation(trsClientAddContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	@Override
	public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.addContactAdmission(trsClientAddContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	@Override
	public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq trsClientAddContactRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.addContactDischarge(trsClientAddContactRq, createEhrBasePluginConnectionContext());
	}
	

	@Override
	public TrsClientListContactsRsp listContacts(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.listContacts(trsClientListContactsRq, createEhrBasePluginConnectionContext());
	}


	/**
	 * Declares only EhrException, so the plugin's delegateContact can throw no checked exception
	 * other than EhrException or its subtypes, or this would not compile.
	 */
	@Override
	public TrsClientDelegateContactRsp delegateContact(
				TrsClientDelegateContactRq trsClientDelegateContactRq) throws EhrException {		
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.delegateContact(trsClientDelegateContactRq, createEhrBasePluginConnectionContext());
	}


	@Override
	public TrsClientInvalidateContactRsp invalidateContact(
				TrsClientInvalidateContactRq trsClientInvalidateContactRq) throws EhrException {		
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.invalidateContact(trsClientInvalidateContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	@Override
	public TrsClientGetLastActiveContactRsp getLastActiveContact(
				TrsClientGetLastActiveContactRq trsClientGetLastActiveContactRq) throws EhrException {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.getLastActiveContact(trsClientGetLastActiveContactRq, createEhrBasePluginConnectionContext());
	}
	
	
	/**
	 * Both GDA listing calls reuse TrsClientListContactsRq and TrsClientListContactsRsp; only the
	 * plugin method chosen differs from listContacts.
	 */
	@Override
	public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.listContactsGdaAll(trsClientListContactsRq, createEhrBasePluginConnectionContext());
	}
	
	
	@Override
	public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq trsClientListContactsRq) throws Exception {
		final TrsClientEBPAccess pluginTrsClient = getPluginTrsClient();
		return pluginTrsClient.listContactsGdaLastActive(trsClientListContactsRq, createEhrBasePluginConnectionContext());
	}
}
