/*
 * WS-Trust cancel variant whose only change is returning its own fixed token-type URN.
 */
package com.lanbelor.gwt.ehr.portal.server;

public class ELGACancel extends WsTrustCancel {
	private static final long serialVersionUID = -5971533595124879056L;

	@Override
	public String getTokenType() {
		return "urn:elga:bes:2013:HCP:assertion"; 
	}
}
