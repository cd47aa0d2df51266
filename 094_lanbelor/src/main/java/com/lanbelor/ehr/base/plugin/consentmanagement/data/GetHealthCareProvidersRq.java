package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * The parameters to get the health care providers.
 *
 */
public class GetHealthCareProvidersRq extends EhrRequestBase
{
	private static final long serialVersionUID = -4128427563246997955L;

	/**
	 * Null when built with the no-argument constructor, and it stays null until
	 * setConsentUseCaseid is called.
	 */
	private String consentUseCaseid = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the query.
	 */
	public GetHealthCareProvidersRq()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the query.
	 * 
	 * @param consentUseCaseid The use case id 
	 */
	public GetHealthCareProvidersRq(String consentUseCaseid)
	{
		this.consentUseCaseid = consentUseCaseid;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Returns the condet use case id to filter the list of valid health care providers.
	 * 
	 * @return the consentUseCaseid
	 */
	public String getConsentUseCaseid()
	{
		return this.consentUseCaseid;
	}

	/**
	 * Sets the condet use case id to filter the list of valid health care providers.
	 * 
	 * @param consentUseCaseid the consentUseCaseid to set
	 */
	public void setConsentUseCaseid(String consentUseCaseid)
	{
		this.consentUseCaseid = consentUseCaseid;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Appending the empty string changes nothing. A null id prints as "ConsentUseCaseid
		// :null".
		sb.append("ConsentUseCaseid :" + consentUseCaseid + "");sb.append("\n");
		return sb.toString();
	}
}
