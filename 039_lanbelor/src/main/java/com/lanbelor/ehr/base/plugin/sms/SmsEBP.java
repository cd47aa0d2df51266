/*
 * Exposes the SMS plugin's send, text-send and code-verification operations and routes each one to
 * the handler registered under the name SmsHandler. The plugin's configuration is bound through a
 * static COBCfg over SmsEBPCfg, and building an instance registers a servlet executer with the
 * session. Send and verify calls go through an executor's execBase and cast its result, while text
 * sends call handler methods directly. The internal variants use separate executors or handler
 * methods, and the overloads taking a connection context hand it on where the executor accepts
 * one.
 */
package com.lanbelor.ehr.base.plugin.sms;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendRsp;
import com.lanbelor.ehr.base.plugin.sms.data.SmsSendTextRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRq;
import com.lanbelor.ehr.base.plugin.sms.data.SmsVerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.sms.handler.SmsHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class SmsEBP extends EhrBasePlugin<SmsEBPCfg> implements SmsEBPAccess {

	/**
	 * Static descriptor for the plugin's SmsEBPCfg configuration, filtered by that class. Every
	 * instance shares it and passes it to the superclass constructor.
	 */
	private static final COBCfg<SmsEBPCfg> ebpCobCfg = new COBCfg<SmsEBPCfg>(new COBIteratorFilterClass(
			SmsEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, SmsEBPCfg.class,
			null, false, "SmsEBPCfg");

	SmsEBP(final EhrSessionBase session) throws Exception {

		super(session, ebpCobCfg);

		// Registers the servlet executer under its ACTION key during construction, so each new
		// plugin instance adds one. The executer rejects requests whose Act parameter differs from
		// that key.
		session.addServletExecuter(SmsEBPServletExecuter.ACTION, new SmsEBPServletExecuter());

	}

	public String getPluginName() {

		return SmsEBPCreator.PLUGIN_NAME;
	}

	public String getPluginVendor() {

		return "Tiani Spirit";
	}

	public String getPluginVersion() {

		return "1.0";
	}

	/**
	 * Looks the handler up by name on every call instead of caching it. Whatever is registered as
	 * SmsHandler must be an SmsHandler, or the cast throws ClassCastException.
	 */
	private SmsHandler getSmsHandler() throws EhrException {

		return (SmsHandler) getHandler("SmsHandler");
	}

	@Override
	public SmsSendRsp sendSms(SmsSendRq rq, STLSoap t) throws EhrException {

		// The execBase result is cast to SmsSendRsp, so the send executor must produce that type.
		// The verify and internal methods follow the same pattern with their own executors and
		// response types.
		return (SmsSendRsp) getSmsHandler().getSendSmsExec().execBase(rq, t);
	}

	@Override
	public SmsSendRsp sendSmsInternal(SmsSendRq rq, STLSoap t) throws EhrException {

		return (SmsSendRsp) getSmsHandler().getSendSmsInternalExec().execBase(rq, t);
	}

	@Override
	public SmsVerifyCodeRsp verifyCode(SmsVerifyCodeRq rq, STLSoap t) throws EhrException {

		return (SmsVerifyCodeRsp) getSmsHandler().getVerifyCodeExec().execBase(rq, t);
	}

	@Override
	public SmsVerifyCodeRsp verifyCodeInternal(SmsVerifyCodeRq rq, STLSoap t) throws EhrException {

		return (SmsVerifyCodeRsp) getSmsHandler().getVerifyCodeInternalExec().execBase(rq, t);
	}

	@Override
	public SmsSendRsp sendSmsText(SmsSendTextRq rq, STLSoap t) throws EhrException {

		// Text sends skip the executor layer and call the handler directly, which already returns
		// a typed SmsSendRsp, so no cast is needed.
		return getSmsHandler().sendSmsText(rq, t);
	}

	@Override
	public SmsSendRsp sendSmsTextInternal(SmsSendTextRq rq, STLSoap t) throws EhrException {

		return getSmsHandler().sendSmsTextInternal(rq, t);
	}
	

	@Override
	public SmsSendRsp sendSms(SmsSendRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		// Uses the same executor as the two-argument sendSms but passes the caller's connection
		// context to execBase. The interface allows that context to be null.
		return (SmsSendRsp) getSmsHandler().getSendSmsExec().execBase(rq, connectionContext, t);
	}

	@Override
	public SmsVerifyCodeRsp verifyCode(SmsVerifyCodeRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		return (SmsVerifyCodeRsp) getSmsHandler().getVerifyCodeExec().execBase(rq, connectionContext, t);
	}

	@Override
	public SmsSendRsp sendSmsText(SmsSendTextRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		return getSmsHandler().sendSmsText(rq, t);
	}
}
