/*
 * Declares the operations the trsclient plugin offers its callers: adding, listing, delegating and
 * invalidating contacts and fetching the last active one. Each takes a request object and a
 * connection context, and returns a matching response or throws EhrException. Most operations also
 * have an overload with an extra STLSoap, and in TrsClientEBP the shorter form passes null there.
 * The interface extends EhrBasePluginAccess, and TrsClientEBP in this package implements it.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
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
import com.lanbelor.translog.soap.STLSoap;

public interface TrsClientEBPAccess extends EhrBasePluginAccess {

    /**
     * In TrsClientEBP this sends the request with whatever contact type it already holds.
     */
    public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    /**
     * This method and the next three overwrite the request's contact type with a configured
     * treatment type (ambulant, delegation, admission, discharge) before adding. They fail with
     * EhrException when that value is null or empty, and none of them has an STLSoap overload.
     */
    public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    /**
     * Adds like the two-argument form but passes the given STLSoap on to the executor.
     */
    public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Both Gda listing variants take the same request type as listContacts, but in TrsClientEBP
     * separate executors serve them.
     */
    public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Delegation and invalidation each have their own request and response types and their own
     * executor, with the usual STLSoap overload.
     */
    public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

    /**
     * Fetches through an executor of its own; the STLSoap overload follows.
     */
    public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;

    public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

}
