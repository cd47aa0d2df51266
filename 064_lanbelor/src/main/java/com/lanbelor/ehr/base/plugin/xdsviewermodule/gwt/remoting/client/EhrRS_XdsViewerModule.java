/*
 * Declares the synchronous GWT RPC contract for three operations: querying a patient's content,
 * retrieving a document and deleting a document. Each takes one request object and either returns
 * its response or throws EhrException. Client code does not call this interface directly; Util
 * hands out the generated asynchronous proxy, which posts to the servlet path named on the
 * interface.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

@RemoteServiceRelativePath("EhrRS_XdsViewerModule")
public interface EhrRS_XdsViewerModule extends RemoteService {

	XdsViewerModuleQueryPatientContentRsp queryPatientContent(XdsViewerModuleQueryPatientContentRq request) throws EhrException;

	XdsViewerModuleRetrieveDocumentRsp retrieveDocument(XdsViewerModuleRetrieveDocumentRq request) throws EhrException;

	XdsViewerModuleDeleteDocumentRsp deleteDocument(XdsViewerModuleDeleteDocumentRq request) throws EhrException;

	public static class Util {
		private static EhrRS_XdsViewerModuleAsync instance;

		public static EhrRS_XdsViewerModuleAsync getInstance() {
			// The proxy is created on the first getInstance call and reused afterwards, so every
			// caller shares one instance.
			if (instance == null)
				instance = (EhrRS_XdsViewerModuleAsync) GWT.create(EhrRS_XdsViewerModule.class);
			return instance;
		}
	}
}
