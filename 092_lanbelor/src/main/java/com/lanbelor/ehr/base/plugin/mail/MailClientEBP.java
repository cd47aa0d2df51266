/*
 * Adapts the mail client plugin to its handler. Each access method looks up the MailClientHandler
 * by name and runs the matching executor through execBase, passing along the request, connection
 * context and log. getAttachment calls the handler directly and converts any failure into an
 * EhrException. Building the plugin also registers the attachment download action on the session.
 */
package com.lanbelor.ehr.base.plugin.mail;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.base.plugin.mail.handler.MailClientHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The mail client plugin; each call goes to its handler.
 */
final class MailClientEBP extends EhrBasePlugin<MailClientEBPCfg> implements MailClientEBPAccess {

	/**
	 * One descriptor shared by every instance, selecting MailClientEBPCfg objects from the
	 * EhrBaseService configuration.
	 */
	private final static COBCfg<MailClientEBPCfg> ebpCobCfg = new COBCfg<MailClientEBPCfg>(new COBIteratorFilterClass(MailClientEBPCfg.class),
			EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, MailClientEBPCfg.class, null, false, "MailClientEBPCfg");

	MailClientEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		// Each session that creates this plugin gets its own download executer, so the attachment
		// links in mail content work only in such sessions.
		session.addServletExecuter(MailAttachmentServletExecuter.ACTION, new MailAttachmentServletExecuter());
	}

	@Override
	public String getPluginName() {
		return MailClientEBPCreator.PLUGIN_NAME;
	}

	private MailClientHandler handler() throws EhrException {
		// Looked up on every call; the cast fails with ClassCastException if another handler type
		// is registered under this name.
		return (MailClientHandler) getHandler(MailClientHandler.HANDLER_NAME);
	}

	@Override
	public MailMessageCountResponse getMailMessageCount(MailMessageCountRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws EhrException {
		return handler().getCountExec().execBase(rq, connectionContext, t);
	}

	@Override
	public MailHeaderResponse getMailHeaders(MailHeaderRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return handler().getHeadersExec().execBase(rq, connectionContext, t);
	}

	@Override
	public MailContentResponse getMailContent(MailContentRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return handler().getContentExec().execBase(rq, connectionContext, t);
	}

	@Override
	public byte[] getAttachment(String email, String messageUID, String filename) throws EhrException {
		try {
			// This call bypasses the executor wrapper because it has no request object, no
			// connection context and no log.
			return handler().attachment(email, messageUID, filename);
		} catch (EhrException e) {
			// EhrExceptions pass through unchanged so that their codes survive.
			throw e;
		} catch (Exception e) {
			// Every other failure is wrapped as PLUGIN_EXECUTE, so callers only ever handle
			// EhrException.
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e);
		}
	}

	@Override
	public void modifyMail(MailModificationRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// Any result from the executor is ignored; the caller sees only success or an
		// EhrException.
		handler().getModifyExec().execBase(rq, connectionContext, t);
	}
}
