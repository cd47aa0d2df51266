/*
 * Declares the GWT remote service that looks up a patient from a request and is served at the
 * relative path in the annotation. The nested holder gives client code one shared async proxy to
 * call it through.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRq;
import com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data.PatientTraceGetPatientRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

//@formatter:off
@RemoteServiceRelativePath("EhrRS_PatientTraceGwtModule")
public interface EhrRS_PatientTraceGwtModule extends RemoteService {
      //@formatter:on

      public PatientTraceGetPatientRsp getPatient(PatientTraceGetPatientRq request) throws EhrException;

      public static class Util {
            private static EhrRS_PatientTraceGwtModuleAsync instance;

            /**
             * Creates the proxy through GWT deferred binding on the first call and returns the
             * same instance afterwards. The cast relies on GWT pairing this interface with its
             * Async counterpart.
             */
            public static EhrRS_PatientTraceGwtModuleAsync getInstance() {
                  if (instance == null) {
                        instance = (EhrRS_PatientTraceGwtModuleAsync) GWT.create(EhrRS_PatientTraceGwtModule.class);
                  }
                  return instance;
            }

      }
}
