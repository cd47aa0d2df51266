/*
 * Email plugin bound to one session. The constructor passes the configuration descriptor to the
 * base plugin and installs a servlet executer under its action key. sendEmail forwards each
 * request to the send executor of the handler registered as EmailHandler. The plugin name comes
 * from the creator's constant, so lookup by name and the reported name stay in step.
 */
package com.lanbelor.ehr.base.plugin.email;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRsp;
import com.lanbelor.ehr.base.plugin.email.handler.EmailHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The <code>&lt;CLASS&gt;</code> EmailEBP.
 *
 */
final class EmailEBP extends EhrBasePlugin<EmailEBPCfg> implements EmailEBPAccess {

	/**
	 * One descriptor is shared by every instance. It selects EmailEBPCfg objects under
	 * EhrBaseService, resolved from COB data only, and registers them under the name EmailEBPCfg.
	 */
	private static final COBCfg<EmailEBPCfg> ebpCobCfg = new COBCfg<EmailEBPCfg>(new COBIteratorFilterClass(
			EmailEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, EmailEBPCfg.class,
			null, false, "EmailEBPCfg");

	EmailEBP(final EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		session.addServletExecuter(EmailEBPServletExecuter.ACTION, new EmailEBPServletExecuter());
	}

	@Override
	public String getPluginName() {
		return EmailEBPCreator.PLUGIN_NAME;
	}

	@Override
	public String getPluginVendor() {
		return "Tiani Spirit";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	/**
	 * The handler is looked up by name on each call, and the cast throws ClassCastException if the
	 * object under that name is not an EmailHandler.
	 */
	private EmailHandler getEmailHandler() throws EhrException {
		return (EmailHandler) getHandler("EmailHandler");
	}

	@Override
	public EmailSendRsp sendEmail(EmailSendRq rq, STLSoap t) throws EhrException {
		return (EmailSendRsp) getEmailHandler().getSendEmailExec().execBase(rq, t);
	}

}
