package com.lanbelor.gwt.login.server;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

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
		SpiritUserResponse response = login().getLoggedInUser(createEhrBasePluginConnectionContext(), null);
		SpiritUserClientDto user = response.getUser();
		if (user != null && user.getUserDN() == null && user.getUid() != null && user.getUid().length > 0)
			takeDNs(user);
		return response;
	}

	/**
	 * The session's user of the login widget's organisation-role log-in takes the DNs of the user's and the login
	 * organisation's LDAP entries as the user management plug-in finds them for the uid and the organisation (the
	 * configuration screen's settings are stored per organisation and user); a user without an entry keeps none.
	 */
	private void takeDNs(SpiritUserClientDto user) {
		try {
			SpiritUserClientDto asked = new SpiritUserClientDto();
			asked.setUid(new String[] { user.getUid()[0] });
			asked.setLoginOrganisation(user.getLoginOrganisation());
			SpiritUserClientDto entry = ((UserManagementEBPAccess) getEhrSession().getPluginAccess("UserManagementEBP")).getUserForUid(new UserRq(asked)).getUser();
			if (entry == null)
				return;
			user.setUserDN(entry.getUserDN());
			if (user.getLoginOrganisation() != null && entry.getLoginOrganisation() != null)
				user.getLoginOrganisation().setOrganisationDN(entry.getLoginOrganisation().getOrganisationDN());
		} catch (Exception e) {
			log("no LDAP entry of the user " + user.getUid()[0], e);
		}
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
