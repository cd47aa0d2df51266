package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

public class GetHealthCareProvidersRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1142785073908266737L;

	/**
	 * Starts null, unlike the empty-list default in GetConsentUseCasesRsp, so callers of
	 * getHealthCareProviders must handle null.
	 */
	private List<HealthCareProvider> healthCareProviders = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the response.
	 */
	public GetHealthCareProvidersRsp()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the response.
	 * 
	 * @param healthCareProviders The list of the health care providers to be returned
	 */
	public GetHealthCareProvidersRsp(List<HealthCareProvider> healthCareProviders)
	{
		// The list is stored as passed, without copying.
		this.healthCareProviders = healthCareProviders;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @return the healthCareProviders
	 */
	public List<HealthCareProvider> getHealthCareProviders()
	{
		return this.healthCareProviders;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("HealthCareProviders :" + healthCareProviders);sb.append("\n");
		return sb.toString();
	}	
}
