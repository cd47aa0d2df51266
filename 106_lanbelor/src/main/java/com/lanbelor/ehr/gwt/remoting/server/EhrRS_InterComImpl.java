/*
 * Forwards the client's store-patient request to the intercommunication plugin of the caller's EHR
 * session and returns its response.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.interCom.InterComEBPAccess;
import com.lanbelor.ehr.base.plugin.interCom.InterComEBPCreator;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_InterCom;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The intercommunication service: the patient handed to the outside viewer through the session's intercommunication
 * plugin.
 */
public class EhrRS_InterComImpl extends SpiritRemoteServiceServlet implements EhrRS_InterCom {

	private static final long serialVersionUID = 1L;

	@Override
	public ICStoreResponse storePat(ICStorePatReq rq) throws EhrException {
		// Plugin lookup, cast and call happen in one expression; the connection context is created
		// anew for this call and the last argument is null.
		return ((InterComEBPAccess) getEhrSession().getPluginAccess(InterComEBPCreator.PLUGIN_NAME)).storePat(rq, createEhrBasePluginConnectionContext(), null);
	}
}
