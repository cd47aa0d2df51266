/*
 * Server side of the patient lookup: each getPatient call fetches the plugin access object from
 * the current session by a fixed key. It forwards the request with a new connection context and
 * returns that response unchanged, letting any EhrException pass back to the client.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.PatientTraceGwtModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.client.EhrRS_PatientTraceGwtModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_PatientTraceGwtModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_PatientTraceGwtModule {

      private static final long serialVersionUID = 5641294983594809610L;

      private PatientTraceGwtModuleEBPAccess getPatientTraceGwtModuleEBP() throws EhrException {
            // Looked up again on every call rather than kept in a field. The cast fails if the
            // plugin registered under this key has another type.
            return (PatientTraceGwtModuleEBPAccess) getEhrSession().getPluginAccess("PatientTraceGwtModuleEBP");
      }

      @Override
      public PatientTraceGetPatientRsp getPatient(PatientTraceGetPatientRq request) throws EhrException {
            return getPatientTraceGwtModuleEBP().getPatient(request, createEhrBasePluginConnectionContext(), null);
      }
}
