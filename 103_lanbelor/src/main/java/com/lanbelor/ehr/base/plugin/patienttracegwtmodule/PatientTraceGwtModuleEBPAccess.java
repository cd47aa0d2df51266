/*
 * Access contract through which callers ask the plugin for a patient, passing the request,
 * connection context and log sink, with failures reported as EhrException.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface PatientTraceGwtModuleEBPAccess extends EhrBasePluginAccess {

	PatientTraceGetPatientRsp getPatient(PatientTraceGetPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
