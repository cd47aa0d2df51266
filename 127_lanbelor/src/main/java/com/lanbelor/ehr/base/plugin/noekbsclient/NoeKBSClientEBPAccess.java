/*
 * Declares the five contact operations that other code calls on this plugin; NoeKBSClientEBP
 * implements each one by passing its arguments on to a handler.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * NoeKBSClientEBPAccess.java
 */
public interface NoeKBSClientEBPAccess extends EhrBasePluginAccess {
    
    /**
     * Every operation takes a request, the connection context and an STLSoap log, and returns a
     * NoeKBSResponse or throws EhrException; the same shape repeats below.
     */
    public NoeKBSResponse addContactGDA(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException;
    
    public NoeKBSResponse addContactUser(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException;
    
    public NoeKBSResponse delegateContact(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException;
    
    /**
     * listContacts and listAllContactData share the same request and response types, so what data
     * comes back is decided by the implementation, not by the signature.
     */
    public NoeKBSResponse listContacts(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException;

    public NoeKBSResponse listAllContactData(NoeKBSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap soapLog) throws EhrException;
    
}
