/*
 * Answers the same RPC contract from fixed or sample data without going through the plugin layer.
 * Each method prints its name and pauses two seconds. It then either builds a fixed response or
 * delegates to the static PDQ and ADT source mock servlets. Every exception is caught and turned
 * into an empty response carrying a per-operation error code, so the client sees failures inside
 * the response rather than as a thrown EhrException.
 */
package com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.server.EhrRs_AdtSourceMockImpl;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.PatientMergeModuleServerConfig;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server.EhrRS_PdqMockImpl;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class EhrRS_PatientMergeGwtModuleMockImpl extends RemoteServiceServlet implements EhrRS_PatientMergeGwtModule {

	    
	private static final long serialVersionUID = 6365886031651253229L;
	
	/**
	 * Static, so one instance of each delegate is created when the class loads and is shared by
	 * all instances of this servlet.
	 */
	protected static EhrRS_PdqMockImpl pdqMockImpl = new EhrRS_PdqMockImpl();
	protected static EhrRs_AdtSourceMockImpl adtSourceMockImpl = new EhrRs_AdtSourceMockImpl();
	
	@Override
	public LoadConfigRsp loadConfig(LoadConfigRq rq) throws EhrException {
		System.out.println("EhrRS_PatientMergeGwtModuleMockImpl-loadConfig");
		try{
			// The pause delays every response; if the sleep is interrupted, the
			// InterruptedException lands in the catch and produces the error response.
			Thread.sleep(2000);
			Domain localWorkingDomain = new DomainImpl("1.2.3.4.1",
		       "Central Hospital", "4.1");
			PatientMergeModuleServerConfig serverConfig = new PatientMergeModuleServerConfig(localWorkingDomain);
			LoadConfigRsp rsp = new LoadConfigRsp(serverConfig);
			return rsp;
		}catch(Exception e){
			System.out.println(e.getMessage());
			LoadConfigRsp rsp = new LoadConfigRsp();
			UtilEhrResponseDetail.addError(rsp, "0002.0001");
			return rsp;
		}
		

	}

	@Override
	public EhrPatientRsp queryForPatients(EhrPatientRq rq)
			throws EhrException {
		System.out.println("EhrRS_PatientMergeGwtModuleMockImpl-queryForPatients");
		try{
			Thread.sleep(2000);
			EhrPatientClientDto requestData = rq.getRequestData();
			if (requestData != null){
				String familyName = requestData.getFamilyName();
				if (familyName != null && !familyName.trim().isEmpty()) {
					// Only a family name equal to fail in any letter case, such as FAIL, takes the
					// error path. The trim applies only to the emptiness test, so " fail" with a
					// leading space is queried normally.
					if (familyName.toLowerCase().equals("fail"))
						throw new Exception("Fail on purpose");
				}
			}
			return pdqMockImpl.queryForPatients(rq);
		}catch(Exception e){
			System.out.println(e.getMessage());
			EhrPatientRsp rsp = new EhrPatientRsp();
			// The code 0002.0002 is also the one the real handler attaches when a patient query
			// fails.
			UtilEhrResponseDetail.addError(rsp, "0002.0002");
			return rsp;
		}

	}

	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientRq rq)
			throws EhrException {
		System.out.println("EhrRS_PatientMergeGwtModuleMockImpl-mergePatient");
		try{
			Thread.sleep(2000);
			return adtSourceMockImpl.mergePatient(rq);
		}catch(Exception e){
			System.out.println(e.getMessage());
			EhrPatientRsp rsp = new EhrPatientRsp();
			UtilEhrResponseDetail.addError(rsp, "0002.0003");
			return rsp;
		}

	}


}
