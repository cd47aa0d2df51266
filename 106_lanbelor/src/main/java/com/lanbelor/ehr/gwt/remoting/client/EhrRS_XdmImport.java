/*
 * Declares the synchronous GWT RPC contract for XDM media. Three calls read the patients on a
 * media, read a patient's content on it, and import that content. A fourth uploads XDM directly,
 * using a request type from the xdm request package and an upload response. Util lazily creates
 * and shares the single generated EhrRS_XdmImportAsync proxy, bound to the relative path
 * EhrRS_XdmImport.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the XDM import: the patients and contents of an uploaded XDM media, and their import.
 */
@RemoteServiceRelativePath("EhrRS_XdmImport")
public interface EhrRS_XdmImport extends RemoteService {
	XdmPatientOnMediaRsp getPatientOnMedia(XdmPatientOnMediaRq rq) throws EhrException;

	XdmPatientContentOnMediaRsp getPatientContentOnMedia(XdmPatientContentOnMediaRq rq) throws EhrException;

	/**
	 * Each of these calls has its own request and response type, so changing one operation's data
	 * leaves the others untouched.
	 */
	XdmImportPatientContentRsp importPatientContentFromMedia(XdmImportPatientContentRq rq) throws EhrException;

	/**
	 * This is the only method whose request type comes from the xdm.request package rather than
	 * xdm.data.
	 */
	XdmUploadRsp uploadXdmDirect(XdmDirectImportRequest rq) throws EhrException;

	public static class Util {
		private static EhrRS_XdmImportAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_XdmImportAsync getInstance() {
			// Only the first call creates the proxy; later calls reuse it.
			if (instance == null)
				instance = (EhrRS_XdmImportAsync) GWT.create(EhrRS_XdmImport.class);
			return instance;
		}
	}
}
