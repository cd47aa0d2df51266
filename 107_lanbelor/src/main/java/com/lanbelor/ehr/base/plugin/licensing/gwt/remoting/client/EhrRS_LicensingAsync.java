/*
 * Client-side GWT view of the licensing service: each method sends a request object and returns at
 * once, and the response or failure arrives later through the given AsyncCallback.
 */
package com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRsp;

/**
 * Async pair of {@link EhrRS_Licensing}.
 */
public interface EhrRS_LicensingAsync {

	public void loadLicenses(LicenseInfoRq request, AsyncCallback<LicenseInfoRsp> callback);

	public void loadEntries(LicenseDashBoardInfoRq request, AsyncCallback<LicenseDashBoardInfoRsp> callback);
}
