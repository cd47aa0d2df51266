/*
 * Serves the XDS viewer RPC calls on the server by passing each one to a plugin obtained from the
 * current EHR session. Every method looks the plugin up again, builds a new connection context,
 * passes null as the third argument and returns the plugin's response unchanged. Any EhrException
 * is left to reach the caller.
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdsviewermodule.XdsViewerModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client.EhrRS_XdsViewerModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_XdsViewerModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_XdsViewerModule {

	private static final long serialVersionUID = 5641294983594809610L;

	private XdsViewerModuleEBPAccess getXdsViewerModuleEBP() throws EhrException {
		// The plugin is looked up by name on every call; the cast throws ClassCastException if the
		// object registered under that name is not an XdsViewerModuleEBPAccess.
		return (XdsViewerModuleEBPAccess) getEhrSession().getPluginAccess("XdsViewerModuleEBP");
	}

	@Override
	public XdsViewerModuleRetrieveDocumentRsp retrieveDocument(XdsViewerModuleRetrieveDocumentRq request) throws EhrException {
		XdsViewerModuleRetrieveDocumentRsp response = getXdsViewerModuleEBP().retrieveDocument(request, createEhrBasePluginConnectionContext(), null);
		return response;
	}

	@Override
	public XdsViewerModuleDeleteDocumentRsp deleteDocument(XdsViewerModuleDeleteDocumentRq request) throws EhrException {
		XdsViewerModuleDeleteDocumentRsp response = getXdsViewerModuleEBP().deleteDocument(request, createEhrBasePluginConnectionContext(), null);
		return response;
	}

	@Override
	public XdsViewerModuleQueryPatientContentRsp queryPatientContent(XdsViewerModuleQueryPatientContentRq request) throws EhrException {
		// Follows the same pattern as retrieveDocument and deleteDocument; the response is not
		// checked, so a null from the plugin is returned as null.
		XdsViewerModuleQueryPatientContentRsp response = getXdsViewerModuleEBP().queryPatientContent(request, createEhrBasePluginConnectionContext(), null);
		return response;
	}
}
