/*
 * Session plugin that serves the XDM import operations of XdmImportEBPAccess by passing each call,
 * with its arguments unchanged, to the handler registered under XdmImportHandler.HANDLER_NAME. It
 * looks that handler up again on every call. Its constructor hands a shared configuration binding
 * to the base plugin and registers two servlet executors on the session, one for file uploads and
 * one for decrypt certificate uploads. Every request type taken here derives from XdmRq, so each
 * one carries a directory ID.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmDecryptRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdm.handler.XdmImportHandler;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.servlet.XdmImportFileUploadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class XdmImportEBP extends EhrBasePlugin<XdmImportEBPCfg> implements XdmImportEBPAccess {

	/**
	 * Static, so all instances of this plugin share one binding. It selects code system objects of
	 * class XdmImportEBPCfg, scoped to EhrBaseService and resolved COB_ONLY, which matches the
	 * plugin's generic configuration type.
	 */
	private static final COBCfg<XdmImportEBPCfg> ebpCobCfg = new COBCfg<XdmImportEBPCfg>(new COBIteratorFilterClass(XdmImportEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdmImportEBPCfg.class, null, false, "XdmImportEBPCfg");

	public XdmImportEBP(EhrSessionBase session) throws Exception
	{
		// The base plugin is typed on XdmImportEBPCfg and receives this binding for it.
		super(session, ebpCobCfg);

		// The session keeps executors under these exact keys, "xdmUpload" and
		// "xdmDecryptCertificateUpload", so callers must use the same strings. Both are registered
		// each time a plugin is built for a session.
		session.addServletExecuter("xdmUpload", new XdmImportFileUploadServletExecuter());
		session.addServletExecuter("xdmDecryptCertificateUpload", new XdmDecryptCertificateUploadServletExecuter());
	}

	public String getPluginName()
	{
		// The creator's constant is this class's simple name, so it is the same name
		// XdmImportEBPCfg uses to register its class definition.
		return XdmImportEBPCreator.PLUGIN_NAME;
	}

	/////////////////////////////////////////////////////////////////////////////
	// the handler ...
	/////////////////////////////////////////////////////////////////////////////

	private XdmImportHandler getXdmImportHandler() throws EhrException
	{
		// Nothing is cached, so every access method does a fresh lookup. The cast holds only if
		// the handler under that name is an XdmImportHandler; otherwise a ClassCastException is
		// thrown.
		return (XdmImportHandler) getHandler(XdmImportHandler.HANDLER_NAME);
	}

	/////////////////////////////////////////////////////////////////////////////
	// the XdmImportEBPAccess ...
	/////////////////////////////////////////////////////////////////////////////

	@Override
	public XdmUploadRsp uploadFile(XdmUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		// Like the other access methods below, this returns the handler's result as is, and any
		// EhrException from the lookup or from the handler reaches the caller.
		return getXdmImportHandler().uploadFile(rq, connectionContext, t);
	}

	@Override
	public XdmUploadRsp uploadCertificate(XdmDecryptRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdmImportHandler().uploadCertificate(rq, connectionContext, t);
	}

	@Override
	public void removeFile(XdmRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		getXdmImportHandler().removeFile(rq, connectionContext, t);
	}

	@Override
	public XdmPatientOnMediaRsp getPatientOnMedia(XdmPatientOnMediaRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdmImportHandler().getPatientOnMedia(rq, connectionContext, t);
	}

	@Override
	public XdmPatientContentOnMediaRsp getPatientContentOnMedia(XdmPatientContentOnMediaRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdmImportHandler().getPatientContentOnMedia(rq, connectionContext, t);
	}

	@Override
	public XdmImportPatientContentRsp importPatientContentFromMedia(XdmImportPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		return getXdmImportHandler().importPatientContentFromMedia(rq, connectionContext, t);
	}
}
