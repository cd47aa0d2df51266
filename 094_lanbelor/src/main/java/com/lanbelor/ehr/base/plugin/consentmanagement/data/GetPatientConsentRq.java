package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * The parameters to get the patient consents.
 *
 */
public class GetPatientConsentRq extends EhrRequestBase
{
	private static final long serialVersionUID = 1368024443588459365L;

	/**
	 * Null from the no-argument constructor until setPatient is called, and toString then prints
	 * "Patient :null".
	 */
	private EhrPatientClientDto patient = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the query.
	 */
	public GetPatientConsentRq()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the query.
	 * 
	 * @param patient the patient to check all use cases for
	 */
	public GetPatientConsentRq(EhrPatientClientDto patient)
	{
		// The patient object is stored as passed, without copying.
		this.patient = patient;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the patient.
	 * 
	 * @return The patient.
	 */
	public EhrPatientClientDto getPatient()
	{
		return this.patient;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Sets the patient.
	 * 
	 * @param patient The patient.
	 */
	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("Patient :" + this.patient);sb.append("\n");
		return sb.toString();
	}
}
