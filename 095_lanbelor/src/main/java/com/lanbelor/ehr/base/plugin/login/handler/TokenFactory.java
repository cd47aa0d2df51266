/*
 * Contract for token factories: setConfig takes a CodeItem of settings, and createTokenResponse
 * turns an access token into an ApplicationCockpitTokenResponse for the session.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.soap.STLSoap;

public interface TokenFactory
{
	public void setConfig(CodeItem tokenFactoryCfg) throws Exception;

	public ApplicationCockpitTokenResponse createTokenResponse(String accessToken, EhrSessionBase ehrSession, STLSoap log) throws Exception;
}
