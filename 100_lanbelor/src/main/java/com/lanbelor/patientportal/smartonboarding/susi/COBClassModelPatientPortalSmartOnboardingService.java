/*
 * Registers the smart onboarding HTTP service class with the shared class model, after first
 * initialising the SOAP, security and EHR base models it depends on.
 */
package com.lanbelor.patientportal.smartonboarding.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.susi.COBClassModelEhrBase;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public class COBClassModelPatientPortalSmartOnboardingService {
	static 
	{
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelEhrBase.init();
		
		COBClassModel.instance().addClassDef(PatientPortalSmartOnboardingService.class.getSimpleName(), PatientPortalSmartOnboardingService.class,"http service to handle smart onboarding");
	}
	
	/**
	 * Calling it loads this class, so the static registration runs once per class loader.
	 */
	public static void init() {}
}
