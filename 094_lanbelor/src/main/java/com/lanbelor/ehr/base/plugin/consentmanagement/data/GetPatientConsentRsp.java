package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The response of the consent.
 * 
 *
 */
public class GetPatientConsentRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 2905187483143659698L;
	
	public enum Status
	{
		ACTIVE,
		INACTIVE,
		UNKOWN
	}

	private List<PatientConsentClientDto> 	patientConsents = new ArrayList<PatientConsentClientDto>(0);
    
	/**
	 * Both statuses default to INACTIVE, not UNKOWN. No constructor sets them, so they change only
	 * through their setters.
	 */
	private Status 							statusGen = Status.INACTIVE;
	private Status 							statusAokInsurre = Status.INACTIVE;
	
    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the response.
	 */
	public GetPatientConsentRsp()
	{
		super();
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instnace uf the response.
	 * 
	 * @param patientConsents list of consent/denie for the different usecases for the patient
	 */
	public GetPatientConsentRsp(List<PatientConsentClientDto> patientConsents)
	{
		// Stored as passed. A null list makes getPatientConsents return null, while the
		// no-argument constructor gives an empty list.
		this.patientConsents = patientConsents;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the list of different consent/denie for the use cases.
	 * 
	 * @return The list
	 */
	public List<PatientConsentClientDto> getPatientConsents()
	{
		return this.patientConsents;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		// statusGen and statusAokInsurre are not printed.
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("PatientConsents :" + patientConsents);sb.append("\n");
		return sb.toString();
	}

	public Status getStatusGen()
	{
		return this.statusGen;
	}

	public void setStatusGen(Status statusGen)
	{
		this.statusGen = statusGen;
	}

	public Status getStatusAokInsurre()
	{
		return this.statusAokInsurre;
	}

	public void setStatusAokInsurre(Status statusAokInsurre)
	{
		this.statusAokInsurre = statusAokInsurre;
	}
}
