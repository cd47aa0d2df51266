package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Adds nothing to QueryIlsRsp; the patient constructor stores the patient there.
 */
public class OnboardRsp extends QueryIlsRsp {

	private static final long serialVersionUID = -5390475475849868589L;

	/**
	 * Empty constructor.
	 */
	public OnboardRsp(){
		
	}

	/**
	 * Constructor
	 * @param patient The found patient.
	 */
	public OnboardRsp(EhrPatientClientDto patient){
		super(patient);
	}
}
