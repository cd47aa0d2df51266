/*
 * Callback counterpart of EhrRS_OrganisationManagement, delivering SpiritOrganisationMultiResponse
 * or an EhrException.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;

/**
 * The asynchronous interface of EhrRS_OrganisationManagement.
 */
public interface EhrRS_OrganisationManagementAsync {
	void getOrganisationList(SpiritOrganisationRequest rq, AsyncCallback<SpiritOrganisationMultiResponse> callback);
}
