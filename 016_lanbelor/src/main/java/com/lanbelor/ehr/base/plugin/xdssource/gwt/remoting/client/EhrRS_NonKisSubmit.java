/*
 * GWT RPC interface for submitting a document from the browser, served at the relative path
 * EhrRS_NonKisSubmit. Util creates one async proxy through GWT.create on first use and reuses it
 * for all later calls.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("EhrRS_NonKisSubmit")
public interface EhrRS_NonKisSubmit
	extends RemoteService 
{
	public XdsSrcSubmitRsp submit( XdsSrcSubmitReq rq )
	throws EhrException;

	
	public static class Util
	{
		private static EhrRS_NonKisSubmitAsync  _instance;

		public static EhrRS_NonKisSubmitAsync getInstance()
		{
			if( _instance == null )
			{
				// GWT.create generates the client proxy for this service. The cast works because
				// EhrRS_NonKisSubmitAsync mirrors the submit method with a callback.
				_instance = (EhrRS_NonKisSubmitAsync ) GWT.create(EhrRS_NonKisSubmit.class);
			}
	
			return _instance;
		}
	}
}
