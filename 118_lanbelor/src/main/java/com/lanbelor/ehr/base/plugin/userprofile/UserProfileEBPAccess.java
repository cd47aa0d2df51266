/*
 * Declares the operations callers use on the user-profile plugin: read the user, change password,
 * phone number or email, send the SMS for each change, check a phone number or email, and wait for
 * an email or phone number change. Every method takes the STLSoap object used for logging and may
 * throw EhrException. UserProfileEBP implements each one by delegating to a handler executor.
 */
package com.lanbelor.ehr.base.plugin.userprofile;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface UserProfileEBPAccess extends EhrBasePluginAccess {

	KeycloakUserResponse getUser(STLSoap t) throws EhrException;
	
	UserProfileUpdatePasswordRsp updatePassword(UserProfileUpdatePasswordRq rq, STLSoap t) throws EhrException;
	
	/**
	 * Only the phone-number SMS send carries a request object. The password and email sends take
	 * just the STLSoap argument.
	 */
	UserProfileSendSmsRsp sendSmsChangePassword(STLSoap t) throws EhrException;

	UserProfileSendSmsRsp sendSmsChangePhoneNumber(UserProfileSendSmsChangePhoneNumberRq rq, STLSoap t) throws EhrException;

	UserProfileSendSmsRsp sendSmsChangeEmail(STLSoap t) throws EhrException;

	UserProfileUpdatePhoneNumberRsp updatePhoneNumber(UserProfileUpdatePhoneNumberRq rq, STLSoap t) throws EhrException;

	UserProfileUpdateEmailRsp updateEmail(UserProfileUpdateEmailRq rq, STLSoap t) throws EhrException;

	/**
	 * Both check operations return the same response type, UserProfileCheckRsp.
	 */
	UserProfileCheckRsp checkPhoneNumber(UserProfileCheckPhoneNumberRq rq, STLSoap t) throws EhrException;
	
	UserProfileCheckRsp checkEmail(UserProfileCheckEmailRq rq, STLSoap t) throws EhrException;
	
	/**
	 * The two wait methods take no request and share UserProfileWaitForDataChangeRsp as their
	 * response.
	 */
	UserProfileWaitForDataChangeRsp waitForEmailChange(STLSoap t) throws EhrException;
	
	UserProfileWaitForDataChangeRsp waitForPhoneNumberChange(STLSoap t) throws EhrException;
	
}
