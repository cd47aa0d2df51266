package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.handler.XdsViewerModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * ehrBASE Plugin to query, retrieve and delete a patient's documents in a remote XDS Repository.
 *
 */
final class XdsViewerModuleEBP extends EhrBasePlugin<XdsViewerModuleEBPCfg> implements XdsViewerModuleEBPAccess {

	/*============================ Members ============================*/
	
	/**
	 * The {@link COBCfg} for the {@link XdsViewerModuleEBPCfg}
	 */
	private static final COBCfg<XdsViewerModuleEBPCfg> ebpCobCfg = new COBCfg<XdsViewerModuleEBPCfg>(

			// Defines the initial iterator for loading XdsViewerModuleEBPCfg objects
			new COBIteratorFilterClass(XdsViewerModuleEBPCfg.class),

			// Defines the basic config class within a configuration file.
			EhrBaseService.class,

			// Defines, that the required XdsViewerModuleEBPCfg only may be loaded from
			// COBs.
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,

			// the config value class
			XdsViewerModuleEBPCfg.class,

			// the access implementation
			null,

			// the cfg file key path is not required
			false,

			// the configuration file key
			"XdsViewerModuleEBPCfg"
		);
	
	/*============================ Methods ============================*/

	/**
	 * Creates a new XdsViewerModuleEBP reading its configuration from XdsViewerModuleEBPCfg
	 * 
	 * @param session SessionBase based access for this plugin
	 */
	XdsViewerModuleEBP(EhrSessionBase session) throws Exception {
		// The base class receives the static COB config, so the plugin config is resolved only
		// from COBs, under the key "XdsViewerModuleEBPCfg".
		super(session, ebpCobCfg);
		
		// Registers the servlet executer for this session under
		// XdsViewerModuleEBPServletExecuter.ACTION. That executer rejects any request whose "Act"
		// parameter differs from this key.
		session.addServletExecuter(XdsViewerModuleEBPServletExecuter.ACTION, new XdsViewerModuleEBPServletExecuter());
	}
	
	@Override
	public String getPluginName() {
		// Matches XdsViewerModuleEBPCreator.PLUGIN_NAME and the class definition name registered
		// by XdsViewerModuleEBPCfg.
		return "XdsViewerModuleEBP";
	}
	
	/**
	 * Returns the handler executing the requests of this plugin.
	 *
	 * @return {@link XdsViewerModuleHandler}
	 * @throws EhrException
	 */
	private XdsViewerModuleHandler getXdsViewerModuleHandler() throws EhrException {
		// The handler is looked up by name on every call. The cast assumes
		// "XdsViewerModuleHandler" resolves to an XdsViewerModuleHandler, and any other type fails
		// with ClassCastException.
		return (XdsViewerModuleHandler) getHandler("XdsViewerModuleHandler");
	}

	/**
	 * Queries the patient content from a remote XDS Repository.
	 *
	 * @param rq		{@link XdsViewerModuleQueryPatientContentRq}
	 * @param t
	 * @return			{@link XdsViewerModuleQueryPatientContentRsp}
	 * @throws EhrException
	 */
	@Override
	public XdsViewerModuleQueryPatientContentRsp queryPatientContent(XdsViewerModuleQueryPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// Each operation delegates to its own executor on the handler. The cast relies on execBase
		// returning an XdsViewerModuleQueryPatientContentRsp for this executor.
		return (XdsViewerModuleQueryPatientContentRsp) getXdsViewerModuleHandler().getQueryPatientContentExec().execBase(rq, connectionContext, t);
	}
	
	/**
	 * Retrieves a document from a remote XDS Repository.
	 *
	 * @param rq		{@link XdsViewerModuleRetrieveDocumentRq}
	 * @param t
	 * @return			{@link XdsViewerModuleRetrieveDocumentRsp}
	 * @throws EhrException
	 */
	@Override
	public XdsViewerModuleRetrieveDocumentRsp retrieveDocument(XdsViewerModuleRetrieveDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// The cast relies on the retrieve executor returning an
		// XdsViewerModuleRetrieveDocumentRsp.
		return (XdsViewerModuleRetrieveDocumentRsp) getXdsViewerModuleHandler().getRetrieveDocumentExec().execBase(rq, connectionContext, t);
	}

	/**
	 * Deletes a document from a remote XDS Repository.
	 *
	 * @param rq		{@link XdsViewerModuleDeleteDocumentRq}
	 * @param t
	 * @return			{@link XdsViewerModuleDeleteDocumentRsp}
	 * @throws EhrException
	 */
	@Override
	public XdsViewerModuleDeleteDocumentRsp deleteDocument(XdsViewerModuleDeleteDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// The cast relies on the delete executor returning an XdsViewerModuleDeleteDocumentRsp.
		return (XdsViewerModuleDeleteDocumentRsp) getXdsViewerModuleHandler().getDeleteDocumentExec().execBase(rq, connectionContext, t);
	}

}
