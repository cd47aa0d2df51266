/*
 * Serves the merge module's RPC calls on the server by forwarding each one to the plugin
 * registered in the current EHR session under PatientMergeGwtModuleEBP. Every method looks the
 * plugin up again, builds a new plugin connection context and passes null as the last argument, so
 * the servlet itself keeps no state between calls.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.PatientMergeGwtModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public class EhrRS_PatientMergeGwtModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_PatientMergeGwtModule {

    
	private static final long serialVersionUID = 6261896017026877714L;
	
	/**
	 * The session lookup is cast to PatientMergeGwtModuleEBPAccess; if a plugin of another type is
	 * registered under that name, the cast throws ClassCastException rather than EhrException.
	 */
	private PatientMergeGwtModuleEBPAccess getPatientMergeGwtModuleEBP() throws EhrException{
		PatientMergeGwtModuleEBPAccess access = (PatientMergeGwtModuleEBPAccess)getEhrSession().getPluginAccess("PatientMergeGwtModuleEBP");
		return access;
	}
	
	
	@Override
	public LoadConfigRsp loadConfig(LoadConfigRq rq) throws EhrException {
		PatientMergeGwtModuleEBPAccess access = getPatientMergeGwtModuleEBP();
		return access.loadConfig(rq, createEhrBasePluginConnectionContext(),null);
	}

	@Override
	public EhrPatientRsp queryForPatients(EhrPatientRq rq) throws EhrException {
		PatientMergeGwtModuleEBPAccess access = getPatientMergeGwtModuleEBP();
		return access.queryForPatients(rq,createEhrBasePluginConnectionContext(),null);
	}

	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientRq rq)
			throws EhrException {
		PatientMergeGwtModuleEBPAccess access = getPatientMergeGwtModuleEBP();
		return access.mergePatient(rq,createEhrBasePluginConnectionContext(),null);
	}



	
}
