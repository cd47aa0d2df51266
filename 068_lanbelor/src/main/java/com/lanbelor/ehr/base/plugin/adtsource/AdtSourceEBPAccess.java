/*
 * Contract of the patient admission plugin, implemented by AdtSourceEBP. It covers patient record
 * changes, patient id creation and the listing of configured domains. Every method takes the
 * connection context and an STLSoap log and reports failures as EhrException. The internal
 * variants add an EhrBaseUser argument so that the caller can name the acting user.
 */
package com.lanbelor.ehr.base.plugin.adtsource;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.XdwPatientRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

public interface AdtSourceEBPAccess extends EhrBasePluginAccess{
    /**
     * The patient record operations each return an EhrPatientRsp; merge is the only one that takes
     * its own request type.
     */
    EhrPatientRsp flagPatient(EhrPatientRq request,EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException;
    EhrPatientRsp insertPatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    EhrPatientRsp updatePatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    EhrPatientRsp mergePatient(EhrMergePatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    EhrPatientRsp deletePatient(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

    /**
     * The id operations return an EhrPatIdRsp. The local variants take no request at all.
     */
    EhrPatIdRsp createPIDs(EhrAdtPidRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log)throws EhrException;
    EhrPatIdRsp createLocalPID(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    EhrPatIdRsp createLocalXDSPID(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

    /** The patient identifier domains of the configuration, and those whose ids may be added and removed. */
    EhrAdtInfoRsp getAdtInfo(EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

    // methods for internal handlers
    EhrPatientRsp insertPatientInternal(EhrPatientRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

    /**
     * Same results as createLocalPID and createLocalXDSPID, but with an explicit user.
     */
    EhrPatIdRsp createLocalPIDInternal(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    EhrPatIdRsp createLocalXDSPIDInternal(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    
    EhrPatIdRsp createPIDsInternal(EhrAdtPidRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
	/**
	 * Builds a patient from an XdwPatientRequest.
	 */
	EhrPatientRsp createPatient(XdwPatientRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException;

}
