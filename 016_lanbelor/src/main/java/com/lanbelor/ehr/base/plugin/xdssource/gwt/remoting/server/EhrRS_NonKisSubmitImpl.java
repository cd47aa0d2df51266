/*
 * Server side of the GWT submit service. Each call fetches the submit plugin from the current EHR
 * session by the creator's plugin name and forwards the request with a newly created connection
 * context.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdssource.NonKisSubmitEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.NonKisSubmitEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_NonKisSubmit;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_NonKisSubmitImpl extends SpiritRemoteServiceServlet implements EhrRS_NonKisSubmit
{
	private static final long serialVersionUID = 7650900428274707235L;

	//get plugin
	private NonKisSubmitEBPAccess nonKisSubmitPluginAccess() throws EhrException
	{
		// The cast relies on NonKisSubmitEBP, which implements this access interface, being
		// registered under PLUGIN_NAME.
		return (NonKisSubmitEBPAccess)getEhrSession().getPluginAccess(NonKisSubmitEBPCreator.PLUGIN_NAME);
	}

	@Override
	public XdsSrcSubmitRsp submit( XdsSrcSubmitReq rq ) 
	throws EhrException
	{
		NonKisSubmitEBPAccess nonKisSubmitEBPAccess = nonKisSubmitPluginAccess();
		// The third argument, the log, is passed as null here.
		return nonKisSubmitEBPAccess.submit(rq, createEhrBasePluginConnectionContext(), null);
	}
	
}
