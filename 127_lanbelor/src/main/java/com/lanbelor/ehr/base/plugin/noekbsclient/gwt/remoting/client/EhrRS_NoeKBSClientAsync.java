/*
 * Async counterpart of EhrRS_NoeKBSClient, which GWT pairs with it by name: each method takes the
 * same request parameter plus a callback and returns nothing.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;

/**
 * Async counterpart of EhrRS_NoeKBSClient.
 */
public interface EhrRS_NoeKBSClientAsync {
    
    /**
     * The NoeKBSResponse, or the exception the service throws, arrives later through the callback
     * instead of as a return value.
     */
    public void addContactGDA(NoeKBSRequest request, AsyncCallback<NoeKBSResponse> asynccallback);
    
    public void addContactUser(NoeKBSRequest request, AsyncCallback<NoeKBSResponse> asynccallback);
    
    public void delegateContact(NoeKBSRequest request, AsyncCallback<NoeKBSResponse> asynccallback);
    
    public void listContacts(NoeKBSRequest request, AsyncCallback<NoeKBSResponse> asynccallback);
    
    public void listAllContactData(NoeKBSRequest request, AsyncCallback<NoeKBSResponse> asynccallback);
    
}
