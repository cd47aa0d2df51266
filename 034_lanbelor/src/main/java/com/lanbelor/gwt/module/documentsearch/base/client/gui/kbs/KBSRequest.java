/*
 * Starts a contact lookup as soon as it is constructed and decides from the reply whether the user
 * must be asked to create a contact. A null reply, a null KBS id list or a non-empty list opens
 * KBSCreationWindow with the request and reply; only a non-null empty list goes straight to the
 * listener's onSuccess. A failed lookup calls neither listener method.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;

public class KBSRequest {
    public KBSRequest(final NoeKBSRequest request, final KBSCreationListener listener) {
        EhrRS_NoeKBSClient.Util.getInstance().listContacts(request, new EhrPortalCallback<NoeKBSResponse>(new AsyncCallback<NoeKBSResponse>() {
            @Override
            public void onSuccess(NoeKBSResponse response) {
                if(
                    response == null ||
                    response.getKBSIDList() == null ||
                    (!response.getKBSIDList().isEmpty())
                ) {
                    new KBSCreationWindow(request, response, listener).open();

                } else {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
            }
        }));
    }
}
