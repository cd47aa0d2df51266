/*
 * Async counterpart that the client calls: instead of returning a response or throwing, getPatient
 * passes the result or the failure to the callback once the server answers.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;

public interface EhrRS_PatientTraceGwtModuleAsync {

      public void getPatient(PatientTraceGetPatientRq request, AsyncCallback<PatientTraceGetPatientRsp> callBack);
}
