/*
 * Declares the synchronous GWT remote service for the five contact operations, served at the
 * relative path EhrRS_NoeKBSClient; client code calls it through the matching async interface.
 * Each method here takes only the request, without the connection context or SOAP log that the
 * plugin interface takes.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;

/**
 * Used by GWT Clients to call EhrRS_NoeKBSClient Services
 */
@RemoteServiceRelativePath("EhrRS_NoeKBSClient")
public interface EhrRS_NoeKBSClient extends RemoteService {
    
    public NoeKBSResponse addContactGDA(NoeKBSRequest request) throws Exception;
    
    public NoeKBSResponse addContactUser(NoeKBSRequest request) throws Exception;
    
    public NoeKBSResponse delegateContact(NoeKBSRequest request) throws Exception;
    
    public NoeKBSResponse listContacts(NoeKBSRequest request) throws Exception;

    public NoeKBSResponse listAllContactData(NoeKBSRequest request) throws Exception;
    
    /*
     * Utility class for simplifying access to the instance of async service.
     */
    public static class Util {
        private static EhrRS_NoeKBSClientAsync instance;
        
        public static EhrRS_NoeKBSClientAsync getInstance() {
            // GWT creates the async proxy on first use, and the same instance is returned on every
            // later call.
            if (instance == null) {
                instance = (EhrRS_NoeKBSClientAsync) GWT.create(EhrRS_NoeKBSClient.class);
            }
            return instance;
        }
    }
    
}
