/*
 * Forwards a domain request to the plugin registered under the code service's plugin name and
 * returns its identifier domains unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCreator;
import com.lanbelor.ehr.base.plugin.codes.CodeSystemEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeSystem;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The patient identifier domains of the code service (CodeServiceEBP) of the session.
 */
public class EhrRS_CodeSystemImpl extends SpiritRemoteServiceServlet implements EhrRS_CodeSystem {

	/**
	 * Fixed serialization version for this servlet class.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public DomainsRsp getDomains(DomainsRq rq) throws EhrException {
		// The lookup uses CodeServiceEBPCreator's name but casts to CodeSystemEBPAccess, so the
		// plugin under that name must implement this interface or the cast throws
		// ClassCastException.
		return ((CodeSystemEBPAccess) getEhrSession().getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME)).getDomains(rq,
				createEhrBasePluginConnectionContext(), null);
	}
}
