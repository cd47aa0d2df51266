package com.lanbelor.gwt.login.server;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * The log-in state of the application's HTTP session, through the log-in plug-in (SamlAssertionLoginEBP) of its EHR
 * session.
 */
public class AuthenticationServiceImpl extends SpiritRemoteServiceServlet implements AuthenticationService {

	private static final long serialVersionUID = 1L;

	private SamlAssertionLoginEBPAccess login() throws Exception {
		return (SamlAssertionLoginEBPAccess) getEhrSession().getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
	}

	@Override
	public SpiritUserResponse autoLogin() throws Exception {
		if (getEhrSession().getUsr() == null)
			return new SpiritUserResponse();
		return login().getLoggedInUser(createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public SpiritUserResponse logout() throws Exception {
		SpiritUserResponse user = login().getLoggedInUser(createEhrBasePluginConnectionContext(), null);
		login().logout(createEhrBasePluginConnectionContext(), null);
		getThreadLocalRequest().getSession().removeAttribute(LoginService.IDENTITY_ASSERTION);
		return user;
	}

	/**
	 * As autoLogin: the user of the session, a response without user while none is logged in (the XUA login polls it).
	 */
	@Override
	public SpiritUserResponse getLoggedInUser() throws Exception {
		return autoLogin();
	}

	/**
	 * No treatment assertion service is part of the build: the request is refused.
	 */
	@Override
	public TreatmentAssertionCreationResponse createTreatmentAssertion(EhrPatientClientDto patient, String purposeOfUse) throws Exception {
		throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no treatment assertion service configured (" + purposeOfUse + ")");
	}
}
