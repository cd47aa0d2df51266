package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmEncryptReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Plugin access contract for XDM export. Both operations return XdmExportContentRsp, so the
 * certificate upload reports its directory, file, download URL or error through the same response
 * type as the export.
 */
public interface XdmExportEBPAccess extends EhrBasePluginAccess {
	
	/**
	 * @param rq
	 * @param connectionContext
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	public XdmExportContentRsp exportPatientContent(XdmExportContentReq rq, 
			                                         EhrBasePluginConnectionContext connectionContext,
			                                         STLSoap soap)
			throws EhrException;
	
	/**
	 * Uploads the certificate used for the export.
	 * 
	 * @param rq
	 * @param connectionContext
	 * @param soap
	 * @return
	 * @throws EhrException
	 */
	public XdmExportContentRsp uploadCertificate(XdmEncryptReq rq,
			                                      EhrBasePluginConnectionContext connectionContext,
			                                      STLSoap soap)
			throws EhrException;

}
