/*
 * Callback counterpart of EhrRS_XdmImport. All four methods return void and deliver their twin's
 * response, or the thrown EhrException, through the AsyncCallback. GWT checks that the names and
 * parameter types match the synchronous interface.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;

/**
 * The asynchronous interface of EhrRS_XdmImport.
 */
public interface EhrRS_XdmImportAsync {
	void getPatientOnMedia(XdmPatientOnMediaRq rq, AsyncCallback<XdmPatientOnMediaRsp> callback);

	void getPatientContentOnMedia(XdmPatientContentOnMediaRq rq, AsyncCallback<XdmPatientContentOnMediaRsp> callback);

	void importPatientContentFromMedia(XdmImportPatientContentRq rq, AsyncCallback<XdmImportPatientContentRsp> callback);

	/**
	 * The callback type XdmUploadRsp must match the return type of
	 * EhrRS_XdmImport.uploadXdmDirect.
	 */
	void uploadXdmDirect(XdmDirectImportRequest rq, AsyncCallback<XdmUploadRsp> callback);
}
