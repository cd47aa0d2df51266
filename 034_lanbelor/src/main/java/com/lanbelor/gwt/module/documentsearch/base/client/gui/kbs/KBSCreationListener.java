/*
 * Receives the contact result from the server, or an error, including a cancellation exception.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs;

import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;

public interface KBSCreationListener {
    public void onSuccess(NoeKBSResponse result);
    public void onFailure(Throwable caught);
}
