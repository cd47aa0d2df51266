/*
 * Asynchronous GWT RPC form of the license creation service: the same call, with the response
 * delivered to the callback.
 */
package com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRq;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRsp;

public interface EhrRS_LicenseCreationAsync {

	void convertAndCreate(LicenseCreationRq licenseCreationRq, AsyncCallback<LicenseCreationRsp> callback);
}
