package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Contract of the PDQ consumer plugin. Every call gets the caller's connection context and log.
 * queryPatientsInternal also takes the acting user as an explicit argument.
 */
public interface PdqConsumerEBPAccess extends EhrBasePluginAccess {

    public EhrPatientRsp queryPatients(EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    public EhrPatientRsp queryDblMngPatients(DblMngQueryRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
    public EhrPatientRsp queryPatientsInternal(EhrPatientRq request, EhrBaseUser ehrUser, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

    /**
     * queryPatients without connection context (a caller outside the web application, e.g. a susi handler).
     */
    public default EhrPatientRsp queryPatients(EhrPatientRq request, STLSoap log) throws EhrException {
        return queryPatients(request, null, log);
    }

    /**
     * queryPatientsInternal without connection context (a caller outside the web application, e.g. a susi handler).
     */
    public default EhrPatientRsp queryPatientsInternal(EhrPatientRq request, EhrBaseUser ehrUser, STLSoap log) throws EhrException {
        return queryPatientsInternal(request, ehrUser, null, log);
    }

    /**
     * queryPatientsInternal without connection context and caller's log (the call keeps its own log).
     */
    public default EhrPatientRsp queryPatientsInternal(EhrPatientRq request, EhrBaseUser ehrUser) throws EhrException {
        return queryPatientsInternal(request, ehrUser, null, null);
    }
}
