/*
 * Asynchronous counterpart of EhrRS_XdsViewerModule, reached through
 * EhrRS_XdsViewerModule.Util.getInstance. Each method mirrors a synchronous one with the same
 * request, returns void, and hands the response or the thrown EhrException to the callback.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;

/**
 * Method names and parameter types must stay in step with the synchronous interface, because GWT
 * pairs them when it generates the proxy.
 */
public interface EhrRS_XdsViewerModuleAsync {

	void queryPatientContent(XdsViewerModuleQueryPatientContentRq request, AsyncCallback<XdsViewerModuleQueryPatientContentRsp> callback);

	void retrieveDocument(XdsViewerModuleRetrieveDocumentRq request, AsyncCallback<XdsViewerModuleRetrieveDocumentRsp> callback);

	void deleteDocument(XdsViewerModuleDeleteDocumentRq request, AsyncCallback<XdsViewerModuleDeleteDocumentRsp> callback);

}
