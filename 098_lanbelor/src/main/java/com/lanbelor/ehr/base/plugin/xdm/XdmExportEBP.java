/*
 * Exposes XDM export and certificate upload for one EHR session as a plugin. The constructor hands
 * the shared static configuration to the base plugin and registers two servlet executers on the
 * session. Both access methods then forward their request, connection context and SOAP object
 * unchanged to the handler registered under the name XdmExportHandler, which is looked up anew on
 * every call.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmEncryptReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.handler.XdmExportHandler;
import com.lanbelor.ehr.base.plugin.xdm.worker.XdmEncryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.worker.XdmExportFileDownloadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Package-private; XdmExportEBPCreator.createPlugin builds each instance with the session it is
 * given.
 */
final class XdmExportEBP extends EhrBasePlugin<XdmExportEBPCfg> 
						   implements XdmExportEBPAccess {
	
	/**
	 * Plugin configuration
	 */
	private static final COBCfg<XdmExportEBPCfg> ebpCobCfg = new COBCfg(
                                                new COBIteratorFilterClass(XdmExportEBPCfg.class), 
                                                EhrBaseService.class, 
                                                 COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
                                                 XdmExportEBPCfg.class, 
                                                 null, 
                                                 false, 
                                                 "XdmExportEBPCfg");
	
	/**
	 * Plugin Constructor
	 */
	public XdmExportEBP(EhrSessionBase session) 
			throws Exception {
		// The base constructor receives the class-wide COBCfg, which reads XdmExportEBPCfg values
		// with the COB_ONLY resolver.
		super(session, ebpCobCfg);
		
		// The keys are the names under which the session holds each executer, so they must match
		// whatever looks the executers up by name.
		session.addServletExecuter("xdmDownload", new XdmExportFileDownloadServletExecuter());
		session.addServletExecuter("xdmEncryptCertificateUpload", new XdmEncryptCertificateUploadServletExecuter());		
	}
	
	/**
	 * @return
	 */
	public String getPluginName() {
		// The same name the creator exposes and under which XdmExportEBPCfg registers its class
		// definition.
		return XdmExportEBPCreator.PLUGIN_NAME;
	}
		
	/**
	 * @return
	 * @throws EhrException
	 */
	private XdmExportHandler getXdmExportHandler()
			throws EhrException {
		// The handler is fetched by name on each call rather than cached, and the cast assumes the
		// handler registered under that name is an XdmExportHandler.
		return (XdmExportHandler) getHandler("XdmExportHandler");
	}

	/**
	 * @param rq
	 * @param connectionContext
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	@Override
	public XdmExportContentRsp exportPatientContent(XdmExportContentReq rq,
										            EhrBasePluginConnectionContext connectionContext,
										            STLSoap soap)
			throws EhrException {
		// Pure delegation; any EhrException from the handler reaches the caller unchanged.
		return getXdmExportHandler().exportPatientContent(rq, connectionContext, soap);	
	}

	/**
	 * @param rq
	 * @param connectionContext
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	@Override
	public XdmExportContentRsp uploadCertificate(XdmEncryptReq rq,
										         EhrBasePluginConnectionContext connectionContext,
										         STLSoap soap)
			throws EhrException {
		// Same delegation path as exportPatientContent, and it returns the same response type as
		// the export.
		return getXdmExportHandler().uploadCertificate(rq, connectionContext, soap);
	}

}
