package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface WayfAssertionEBPAccess extends EhrBasePluginAccess
{
	/**
	 * Call the Token Endpoint with the assertion token (AuthenticationRequestToken)
	 *
	 * @param tokenRequest
	 * @return ApplicationCockpitTokenResponse
	 * @throws EhrException
	 */
	ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest tokenRequest) throws EhrException;

	/**
	 * Call the Token Endpoint with the assertion token (AuthenticationRequestToken)
	 *
	 * @param tokenRequest
	 * @param log
	 * @return ApplicationCockpitTokenResponse
	 * @throws EhrException
	 */
	ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest tokenRequest, STLSoap log) throws EhrException;

	/**
	 * Log out of the EHR or Gateway 
	 * 
	 * @param logoutRequest
	 * @return ApplicationCockpitLogoutResponse 
	 * @throws EhrException
	 */
	ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest logoutRequest) throws EhrException;

	/**
     * Log out of the EHR or Gateway 
     * 
     * @param logoutRequest
     * @param log
     * @return ApplicationCockpitLogoutResponse 
     * @throws EhrException
     */
    ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest logoutRequest, STLSoap log) throws EhrException;

}
