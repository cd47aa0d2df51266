/*
 * Server side of the export remote service. Each call looks up the XDM export plugin in the
 * caller's EHR session and hands the request to it, together with a plugin connection context
 * built by the servlet base class.
 */
package com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdm.XdmExportEBPAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmExportEBPCreator;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client.EhrRS_XdmExport;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_XdmExportImpl extends SpiritRemoteServiceServlet implements EhrRS_XdmExport {

	private static final long serialVersionUID = 466283649807494902L;
	
	/**
	 * The plugin is looked up by name in the current session on every call, and the result is
	 * cast, so a registered access object of another type fails with ClassCastException.
	 */
	public XdmExportEBPAccess getPlugin() throws EhrException {
        return (XdmExportEBPAccess) super.getEhrSession().getPluginAccess(XdmExportEBPCreator.PLUGIN_NAME);
  }

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client.EhrRS_XdmExport#exportPatientContent(com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq)
	 */
	@Override
	public XdmExportContentRsp exportPatientContent(XdmExportContentReq rq) throws EhrException {
		  return this.getPlugin().exportPatientContent(rq, super.createEhrBasePluginConnectionContext(), null);
	}
}
