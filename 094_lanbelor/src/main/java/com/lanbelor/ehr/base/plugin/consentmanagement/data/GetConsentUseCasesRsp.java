package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The response of the consent use cases.
 * 
 *
 */
public class GetConsentUseCasesRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 5124558903762141202L;

	/**
	 * Starts as an empty list with zero capacity, so a default-constructed response returns an
	 * empty list rather than null.
	 */
	private List<ConsentUseCase> consentUseCases = new ArrayList<ConsentUseCase>(0);

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the response.
	 */
	public GetConsentUseCasesRsp()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instnace uf the response.
	 * 
	 * @param consentUseCases the use cases to be returned
	 */
	public GetConsentUseCasesRsp(List<ConsentUseCase> consentUseCases)
	{
		// Stores the given list itself, without a copy. Passing null makes getConsentUseCases
		// return null.
		this.consentUseCases = consentUseCases;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the list of the defined consent use cases for the physician.
	 * 
	 * @return The list
	 */
	public List<ConsentUseCase> getConsentUseCases()
	{
		return this.consentUseCases;
	}
	
	//-----------------------------------------------------------------------------------------------------------
	
	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("ConsentUseCases :" + consentUseCases);sb.append("\n");
		return sb.toString();
	}	
}
