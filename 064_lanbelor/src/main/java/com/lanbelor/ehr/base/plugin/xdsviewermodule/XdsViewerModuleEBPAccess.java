package com.lanbelor.ehr.base.plugin.xdsviewermodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Interface defining all accessible methods for the XdsViewerModuleEBP
 *
 */
public interface XdsViewerModuleEBPAccess extends EhrBasePluginAccess {

	/**
	 * Queries PatientContent for the given XDS patient ids from an XDS Repository.
	 * 
	 * @param rq
	 * @param connectionContext
	 * @param t
	 * @return
	 * @throws EhrException
	 */
	public XdsViewerModuleQueryPatientContentRsp queryPatientContent(XdsViewerModuleQueryPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * Retrieves a Document from a remote XDS Repository
	 * 
	 * @param rq
	 * @param connectionContext
	 * @param t
	 * @return
	 * @throws EhrException
	 */
	public XdsViewerModuleRetrieveDocumentRsp retrieveDocument(XdsViewerModuleRetrieveDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * Deletes a Document from a remote XDS Repository
	 * 
	 * @param rq
	 * @param connectionContext
	 * @param t
	 * @return
	 * @throws EhrException
	 */
	public XdsViewerModuleDeleteDocumentRsp deleteDocument(XdsViewerModuleDeleteDocumentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

}
