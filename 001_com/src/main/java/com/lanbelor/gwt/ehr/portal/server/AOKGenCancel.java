/*
 * WS-Trust cancel variant whose only change is returning its own fixed token-type URN.
 */
package com.lanbelor.gwt.ehr.portal.server;

public class AOKGenCancel extends WsTrustCancel {
	private static final long serialVersionUID = -5971533595124879056L;

	@Override
	public String getTokenType() {
		return "urn:aok:ats:2017:GEN:LOGIN:assertion";
	}
}
