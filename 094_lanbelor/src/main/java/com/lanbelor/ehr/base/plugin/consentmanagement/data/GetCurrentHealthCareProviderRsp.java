package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class GetCurrentHealthCareProviderRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1142785073908266737L;

	/**
	 * Null when built with the no-argument constructor, and toString then prints
	 * "HealthCareProvider :null".
	 */
	private HealthCareProvider healthCareProvider = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the response.
	 */
	public GetCurrentHealthCareProviderRsp()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the response.
	 * 
	 * @param healthCareProviders The health care provider to be returned
	 */
	public GetCurrentHealthCareProviderRsp(HealthCareProvider healthCareProviders)
	{
		// The parameter name is plural, but it holds a single provider, which is stored as passed.
		this.healthCareProvider = healthCareProviders;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @return the healthCareProvider
	 */
	public HealthCareProvider getHealthCareProvider()
	{
		return this.healthCareProvider;
	}
	
	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("HealthCareProvider :" + healthCareProvider);sb.append("\n");
		return sb.toString();
	}	
}
