/*
 * Declares the synchronous GWT RPC contract of the patient merge module: load the module
 * configuration, search for patients and merge patients, each able to fail with EhrException. The
 * nested Util creates the client-side proxy lazily and caches it for later calls; the proxy is
 * typed as the matching Async interface and targets the relative path EhrRS_PatientMergeGwtModule.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

@RemoteServiceRelativePath("EhrRS_PatientMergeGwtModule")
public interface EhrRS_PatientMergeGwtModule extends RemoteService{
	
	LoadConfigRsp loadConfig(LoadConfigRq rq) throws EhrException;

	EhrPatientRsp queryForPatients(EhrPatientRq rq) throws EhrException;
	
	EhrPatientRsp mergePatient(EhrMergePatientRq rq) throws EhrException;
	
    public static class Util {
      private static EhrRS_PatientMergeGwtModuleAsync instance;
      public static EhrRS_PatientMergeGwtModuleAsync getInstance(){
        if (instance == null) {
          // The cast holds because GWT.create on a RemoteService interface yields a proxy
          // implementing its Async counterpart; only the first call creates it.
          instance = (EhrRS_PatientMergeGwtModuleAsync) GWT.create(EhrRS_PatientMergeGwtModule.class);
        }
        return instance;
      }
    }
	

	


}
