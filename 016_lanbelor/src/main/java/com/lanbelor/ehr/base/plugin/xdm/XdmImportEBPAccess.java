/*
 * Contract for importing XDM media through the plugin, with six operations. Each takes a request,
 * the plugin connection context and an STLSoap, and each may throw EhrException. The two upload
 * operations return an XdmUploadRsp with directory ID and encryption and signature details. The
 * request types for listing patients, listing one patient's content and importing that content
 * extend one another, so each later request carries the fields of the earlier one.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * In this package, XdmImportEBP implements this interface and forwards every method to its
 * handler.
 */
public interface XdmImportEBPAccess extends EhrBasePluginAccess {

	/** upload file */
	XdmUploadRsp uploadFile(XdmUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;

	/** upload decrypt certificate */
	XdmUploadRsp uploadCertificate(XdmDecryptRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;

	/** remove uploaded file */
	void removeFile(XdmRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;

	/** get patients on media to import */
	XdmPatientOnMediaRsp getPatientOnMedia(XdmPatientOnMediaRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;

	/** get contents of one patient to import */
	XdmPatientContentOnMediaRsp getPatientContentOnMedia(XdmPatientContentOnMediaRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;

	/** import contents of one patient from media */
	XdmImportPatientContentRsp importPatientContentFromMedia(XdmImportPatientContentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException;
}
