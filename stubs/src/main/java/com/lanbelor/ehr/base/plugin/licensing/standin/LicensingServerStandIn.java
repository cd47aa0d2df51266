/*
 * Stand-in for the licensing server behind 107's license management screen (its EhrRS_Licensing
 * RPC service, which no part holds): a licence server is not rebuilt, so this one refuses every call.
 */
package com.lanbelor.ehr.base.plugin.licensing.standin;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_Licensing;

/**
 * The licensing RPC service: each call is refused with an exception.
 */
public class LicensingServerStandIn extends RemoteServiceServlet implements EhrRS_Licensing {

	private static final long serialVersionUID = 1L;

	@Override
	public LicenseInfoRsp loadLicenses(LicenseInfoRq request) throws Exception {
		throw refused();
	}

	@Override
	public LicenseDashBoardInfoRsp loadEntries(LicenseDashBoardInfoRq request) throws Exception {
		throw refused();
	}

	private static Exception refused() {
		return new Exception("refused: no licensing server runs here");
	}
}
