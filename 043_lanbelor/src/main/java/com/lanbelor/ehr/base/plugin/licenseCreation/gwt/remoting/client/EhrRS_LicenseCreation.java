package com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRq;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRsp;

/**
 * RPC service of the license creation plug-in: turns a license request text into license files.
 */
@RemoteServiceRelativePath("EhrRS_LicenseCreation")
public interface EhrRS_LicenseCreation extends RemoteService {

	/**
	 * Converts the license request text into license files and collects them for download.
	 *
	 * @return The name of the collection to download (licFileInfo of the LoaderServlet), or no
	 *         name when the conversion failed.
	 */
	LicenseCreationRsp convertAndCreate(LicenseCreationRq licenseCreationRq) throws Exception;
}
