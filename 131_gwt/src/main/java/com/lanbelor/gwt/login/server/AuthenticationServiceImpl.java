package com.lanbelor.gwt.login.server;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCfg;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.claims.ElgaClaims;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.net.URI;

import org.w3c.dom.Element;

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
			SpiritUserClientDto entry = ((UserManagementEBPAccess) getEhrSession().getPluginAccess(UserManagementEBPCreator.PLUGIN_NAME)).getUserForUid(new UserRq(asked)).getUser();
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
	 * The treatment assertion of the session's user for the patient: the STS of the log-in plug-in (stsDefault) issues
	 * it for the user's identity assertion with the patient's id of the log-in's regional domain (LGPID) as XSPA
	 * resource id and the purpose of use; it is kept in the user's assertion container as type TREATMENT (in place of
	 * an earlier one), for the endpoints that delegate that type (e.g. the TRS's).
	 */
	@Override
	public TreatmentAssertionCreationResponse createTreatmentAssertion(EhrPatientClientDto patient, String purposeOfUse) throws Exception {
		EhrBaseUser user = getEhrSession().getUsr();
		if (user == null || user.getIdentityAssertion() == null)
			throw new EhrException(EhrExceptionCode.UNKNOWN, "No user available!");
		SamlAssertionLoginEBPCfg cfg = login().getConfiguration();
		String domain = cfg.getDomains().domain("LGPID").domain();
		String patientId = null;
		for (EhrPIDClientDto pid : patient.getPid())
			if (pid.getDomain() != null && domain.equals(pid.getDomain().getAuthUniversalID()))
				patientId = pid.getPatientID() + "^^^&" + domain + "&" + pid.getDomain().getAuthUniversalIDType();
		if (patientId == null)
			throw new EhrException(EhrExceptionCode.UNKNOWN, "Patient has no ID of the domain " + domain);
		ElgaClaims claims = new ElgaClaims();
		claims.add(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, WSTClaimTSConstants.URI_DT_AnyURI, patientId);
		claims.add(URI.create("urn:oasis:names:tc:xspa:1.0:subject:purposeofuse"), WSTClaimTSConstants.URI_DT_AnyURI, purposeOfUse);
		WrappedSAMLAssertion treatment = new STSSoapClient(cfg.getSTSEndpoint(null), new Element[] { user.getIdentityAssertion() }, new STLSoapSysOut())
				.issueGeneric(null, URI.create(WsTrustRequest.TOKEN_TYPE_SAML2), claims, null, null);
		treatment.type(TREATMENT);
		SAMLAssertionContainer container = user.getSAMLAssertionContainer();
		if (container == null) {
			container = new SAMLAssertionContainer();
			user.setSAMLAssertionContainer(container);
		}
		WrappedSAMLAssertion earlier;
		while ((earlier = container.assertion(TREATMENT)) != null)
			container.remove(earlier);
		container.add(treatment);
		return new TreatmentAssertionCreationResponse(treatment.assertionB64());
	}

	/** The type of the treatment assertion in the user's assertion container. */
	public static final String TREATMENT = "TREATMENT";
}
