/*
 * Exposes user-profile operations to other code: reading the current user, changing password,
 * phone number and email, sending the matching SMS, checking a phone number or email, and waiting
 * for a change. Each public method looks up the handler registered as "UserProfileHandler" and
 * takes the one executor that matches the operation. It passes the request, if there is one, and
 * the STLSoap object to that executor, then casts the Object result to the declared response type.
 * The class keeps no instance fields of its own.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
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
import com.lanbelor.ehr.base.plugin.userprofile.handler.UserProfileHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class UserProfileEBP extends EhrBasePlugin<UserProfileEBPCfg> implements UserProfileEBPAccess {
	
	/**
	 * Static descriptor shared by every instance. It selects configuration objects of class
	 * UserProfileEBPCfg under EhrBaseService with the COB_ONLY resolver and the label
	 * "UserProfileEBPCfg". The constructor hands it to the base class.
	 */
	private static final COBCfg<UserProfileEBPCfg> ebpCobCfg = 
				new COBCfg<UserProfileEBPCfg>(
						new COBIteratorFilterClass<UserProfileEBPCfg>(UserProfileEBPCfg.class)
						, EhrBaseService.class
						, COBCfgValueBase.COBCfgValueResolver.COB_ONLY
						, UserProfileEBPCfg.class
						, null
						, false
						, "UserProfileEBPCfg");

	/**
	 * The super call binds the base plugin to the session and this descriptor. After it, each new
	 * instance registers a fresh executer with the session under
	 * UserProfileEBPServletExecuter.ACTION, so constructing twice for one session calls
	 * addServletExecuter twice with the same key.
	 */
	UserProfileEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		session.addServletExecuter(UserProfileEBPServletExecuter.ACTION, new UserProfileEBPServletExecuter());
	}

	@Override
	public String getPluginName() {
		// Uses the creator's constant, so the name the plugin reports always matches the one the
		// creator declares.
		return UserProfileEBPCreator.PLUGIN_NAME;
	}

	@Override
	public String getPluginVendor() {
		return "Example Vendor";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}
	
	/**
	 * The handler is looked up by its string key on every call and is not cached. If an object of
	 * another type is registered under that key, the cast throws ClassCastException.
	 */
	private UserProfileHandler getUserProfileHandler() throws EhrException {
		return (UserProfileHandler) getHandler("UserProfileHandler");
	}

	/**
	 * Operations without a request body call the one-argument execBase(t); the others pass rq
	 * first. An executor that returns a different type fails here at the cast.
	 */
	@Override
	public KeycloakUserResponse getUser(STLSoap t) throws EhrException {
		return (KeycloakUserResponse) getUserProfileHandler().getGetUserExec().execBase(t);
	}

	@Override
	public UserProfileUpdatePasswordRsp updatePassword(UserProfileUpdatePasswordRq rq, STLSoap t) throws EhrException {
		return (UserProfileUpdatePasswordRsp) getUserProfileHandler().getUpdatePasswordExec().execBase(rq, t);
	}

	@Override
	public UserProfileUpdatePhoneNumberRsp updatePhoneNumber(UserProfileUpdatePhoneNumberRq rq, STLSoap t) throws EhrException {
		return (UserProfileUpdatePhoneNumberRsp) getUserProfileHandler().getUpdatePhoneNumberExec().execBase(rq, t);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePassword(STLSoap t) throws EhrException {
		return (UserProfileSendSmsRsp) getUserProfileHandler().getSendSmsChangePasswordExec().execBase(t);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangeEmail(STLSoap t) throws EhrException {
		return (UserProfileSendSmsRsp) getUserProfileHandler().getSendSmsChangeEmailExec().execBase(t);
	}

	@Override
	public UserProfileSendSmsRsp sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq, STLSoap t) throws EhrException {
		return (UserProfileSendSmsRsp) getUserProfileHandler().getSendSmsChangePhoneNumberExec().execBase(rq, t);
	}

	@Override
	public UserProfileUpdateEmailRsp updateEmail(UserProfileUpdateEmailRq rq, STLSoap t) throws EhrException {
		return (UserProfileUpdateEmailRsp) getUserProfileHandler().getUpdateEmailExec().execBase(rq, t);
	}

	@Override
	public UserProfileCheckRsp checkPhoneNumber(UserProfileCheckPhoneNumberRq rq, STLSoap t) throws EhrException {
		return (UserProfileCheckRsp) getUserProfileHandler().getCheckPhoneNumberExec().execBase(rq, t);
	}

	@Override
	public UserProfileCheckRsp checkEmail(UserProfileCheckEmailRq rq, STLSoap t) throws EhrException {
		return (UserProfileCheckRsp) getUserProfileHandler().getCheckEmailExec().execBase(rq, t);
	}

	@Override
	public UserProfileWaitForDataChangeRsp waitForEmailChange(STLSoap t) throws EhrException {
		return (UserProfileWaitForDataChangeRsp) getUserProfileHandler().getWaitForEmailChangeExec().execBase(t);
	}

	@Override
	public UserProfileWaitForDataChangeRsp waitForPhoneNumberChange(STLSoap t) throws EhrException {
		return (UserProfileWaitForDataChangeRsp) getUserProfileHandler().getWaitForPhoneNumberChangeExec().execBase(t);
	}

}
