/*
 * Declares the three operations the patient merge plugin offers on top of the base plugin access
 * type. Each takes a request, the plugin connection context and the SOAP log object, and each may
 * fail with EhrException.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Implemented by PatientMergeGwtModuleEBP, which sends every call to its handler's executors.
 */
public interface PatientMergeGwtModuleEBPAccess extends EhrBasePluginAccess
{  
    /* ------------------------------------------------
     * plugin access methods
     * ------------------------------------------------ */
	LoadConfigRsp loadConfig(LoadConfigRq request,
                             EhrBasePluginConnectionContext connectionContext,
                             STLSoap soap) throws EhrException;
	
	/**
	 * Uses the shared patient request and response transfer types.
	 */
	EhrPatientRsp queryForPatients(EhrPatientRq request,
	                               EhrBasePluginConnectionContext connectionContext,
	                               STLSoap soap) throws EhrException;
	
	/**
	 * Takes the merge request type from the ADT source package, yet answers with the same response
	 * type as queryForPatients.
	 */
	EhrPatientRsp mergePatient(EhrMergePatientRq request,
                               EhrBasePluginConnectionContext connectionContext,
                               STLSoap soap) throws EhrException;
}
