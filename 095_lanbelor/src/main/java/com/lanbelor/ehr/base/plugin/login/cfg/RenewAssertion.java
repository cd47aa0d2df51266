package com.lanbelor.ehr.base.plugin.login.cfg;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * When an assertion of a type (the element's key, e.g. "ELGA_HCP") is reissued before it runs out
 * (element "RenewAssertion" of the log-in plugin's configuration): attribute
 * "remainingValidityToReissueInMillis" (reissue once less validity than this remains) and "tokenType"
 * (the token type asked for at the WS-Trust service).
 */
public class RenewAssertion extends CI
{
	private static final long serialVersionUID = 1L;

	static
	{
		COBClassModel.instance().addClassDef("RenewAssertion", RenewAssertion.class, "Reissue of an assertion type before it runs out");
	}

	public RenewAssertion()
	{
	}

	/**
	 * Registers the element (runs the static block once).
	 */
	public static void init()
	{
	}

	public int getRemainingValidityToReissueInMillis()
	{
		return getAttrValInt("remainingValidityToReissueInMillis", 0);
	}

	public String getTokenType()
	{
		return getAttrVal("tokenType");
	}
}
