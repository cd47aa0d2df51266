/*
 * Server side of the user profile RPC service: each remote method fetches the plugin access
 * registered under "UserProfileEBP" in the current session and forwards to the method of the same
 * name there, returning its result unchanged. The servlet keeps no state of its own; the plugin
 * access is fetched again on every call, so each request acts on whatever session the base servlet
 * resolves for it. Every delegate call receives null as its final argument, and an EhrException
 * from the lookup or the plugin passes straight through to the client.
 */
package com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.userprofile.UserProfileEBPAccess;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckPhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileCheckRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsChangePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileSendSmsRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdateEmailRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePasswordRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRq;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileUpdatePhoneNumberRsp;
import com.lanbelor.ehr.base.plugin.userprofile.data.UserProfileWaitForDataChangeRsp;
import com.lanbelor.ehr.base.plugin.userprofile.gwt.remoting.client.EhrRS_UserProfile;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_UserProfileImpl extends SpiritRemoteServiceServlet implements EhrRS_UserProfile {

	private static final long serialVersionUID = 5641294983594809610L;

	/**
	 * If the entry under this key is of another type, the cast throws ClassCastException rather
	 * than EhrException; if the lookup returns null, the cast succeeds and the caller's next
	 * method call throws NullPointerException.
	 */
	private UserProfileEBPAccess getUserProfileEBPAccess() throws EhrException {
		return (UserProfileEBPAccess) getEhrSession().getPluginAccess("UserProfileEBP");
	}

	@Override
	public KeycloakUserResponse getUser() throws EhrException {
		return getUserProfileEBPAccess().getUser(null);
	}

	@Override
	public UserProfileUpdatePasswordRsp updatePassword(
			UserProfileUpdatePasswordRq rq) throws EhrException {
		// The request object is forwarded as received, with no check here, so a null rq reaches
		// the plugin unchanged.
		return getUserProfileEBPAccess().updatePassword(rq, null);
	}

	@Override
	public UserProfileUpdatePhoneNumberRsp updatePhoneNumber(
			UserProfileUpdatePhoneNumberRq rq) throws EhrException {
		return getUserProfileEBPAccess().updatePhoneNumber(rq, null);
	}

	@Override
	public UserProfileUpdateEmailRsp updateEmail(UserProfileUpdateEmailRq rq) throws EhrException {
		return getUserProfileEBPAccess().updateEmail(rq, null);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePassword()
			throws EhrException {
		return getUserProfileEBPAccess().sendSmsChangePassword(null);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq)
			throws EhrException {
		return getUserProfileEBPAccess().sendSmsChangePhoneNumber(rq, null);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangeEmail()
			throws EhrException {
		return getUserProfileEBPAccess().sendSmsChangeEmail(null);
	}

	@Override
	public UserProfileCheckRsp checkPhoneNumber(UserProfileCheckPhoneNumberRq rq) throws EhrException {
		return getUserProfileEBPAccess().checkPhoneNumber(rq, null);
	}

	@Override
	public UserProfileCheckRsp checkEmail(UserProfileCheckEmailRq rq) throws EhrException {
		return getUserProfileEBPAccess().checkEmail(rq, null);
	}
	
	@Override
	public UserProfileWaitForDataChangeRsp waitForEmailChange() throws EhrException {
		// The servlet thread stays blocked for as long as the plugin call takes, since its result
		// is returned synchronously as the RPC response.
		return getUserProfileEBPAccess().waitForEmailChange(null);
	}
	
	@Override
	public UserProfileWaitForDataChangeRsp waitForPhoneNumberChange() throws EhrException {
		return getUserProfileEBPAccess().waitForPhoneNumberChange(null);
	}
}
