package com.lanbelor.ehr.base.plugin.sms;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRsp;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Public contract of the SMS plugin. Each operation has an Internal twin with the same request and
 * response types. SmsEBP maps each of them to its own handler entry point, so a change to one twin
 * does not affect the other. The verify methods return the SmsVerifyCodeRsp produced by the
 * handler's verify executors.
 */
public interface SmsEBPAccess extends EhrBasePluginAccess {
	
	/**
	 * Sends the specified sms
	 * @param smsSendRq
	 * @param t
	 * @return SMS Send response, indicating if the sending was successful.
	 * @throws EhrException
	 */
	public SmsSendRsp sendSms(SmsSendRq smsSendRq, STLSoap t) throws EhrException;
	
	/**
	 * Sends the specified sms
	 * @param smsSendRq
	 * @param t
	 * @return SMS Send response, indicating if the sending was successful.
	 * @throws EhrException
	 */
	public SmsSendRsp sendSmsInternal(SmsSendRq smsSendRq, STLSoap t) throws EhrException;
	
	/**
	 * Sends the specified sms text
	 * @param smsSendTextRq
	 * @param t
	 * @return SMS Send response, indicating if the sending was successful.
	 * @throws EhrException
	 */
	public SmsSendRsp sendSmsText(SmsSendTextRq smsSendTextRq, STLSoap t) throws EhrException;
	
	/**
	 * Sends the specified sms text
	 * @param smsSendTextRq
	 * @param t
	 * @return SMS Send response, indicating if the sending was successful.
	 * @throws EhrException
	 */
	public SmsSendRsp sendSmsTextInternal(SmsSendTextRq smsSendTextRq, STLSoap t) throws EhrException;
	
	/**
	 * Verifies a created SMS AuCoSe.
	 * @param smsVerifyCodeRq
	 * @param t
	 * @throws EhrException
	 */
	public SmsVerifyCodeRsp verifyCode(SmsVerifyCodeRq smsVerifyCodeRq, STLSoap t) throws EhrException;
	
	/**
	 * Verifies a created SMS AuCoSe.
	 * @param smsVerifyCodeRq
	 * @param t
	 * @throws EhrException
	 */
	public SmsVerifyCodeRsp verifyCodeInternal(SmsVerifyCodeRq smsVerifyCodeRq, STLSoap t) throws EhrException;
	
	/**
	 * sendSms, verifyCode and sendSmsText with the connection context of the calling plugin (may be
	 * null).
	 */
	public SmsSendRsp sendSms(SmsSendRq smsSendRq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	public SmsVerifyCodeRsp verifyCode(SmsVerifyCodeRq smsVerifyCodeRq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	public SmsSendRsp sendSmsText(SmsSendTextRq smsSendTextRq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
