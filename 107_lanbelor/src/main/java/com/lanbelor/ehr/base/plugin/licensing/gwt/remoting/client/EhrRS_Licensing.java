package com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRsp;

/**
 * Used by GWT clients to call the services of the licensing plugin: the licenses and the
 * dashboard entries.
 */
@RemoteServiceRelativePath("EhrRS_Licensing")
public interface EhrRS_Licensing extends RemoteService {

	public LicenseInfoRsp loadLicenses(LicenseInfoRq request) throws Exception;

	public LicenseDashBoardInfoRsp loadEntries(LicenseDashBoardInfoRq request) throws Exception;
}
