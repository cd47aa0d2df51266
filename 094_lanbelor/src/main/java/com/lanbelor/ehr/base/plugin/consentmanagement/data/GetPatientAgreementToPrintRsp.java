/*
 * Carries the reply to a request for a printable patient agreement as a single url string. The url
 * can be set through the constructor or the setter and read back, and toString adds it to the
 * inherited base response text.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class GetPatientAgreementToPrintRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 3438958043033550511L;

	protected String url = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the response.
	 */
	public GetPatientAgreementToPrintRsp()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the response.
	 * 
	 * @param url The url
	 */
	public GetPatientAgreementToPrintRsp(String url)
	{
		this.url = url;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// A null url prints as the word null, because string concatenation turns a null reference
		// into that text.
		sb.append("Url: " + this.url);sb.append("\n");
		return sb.toString();
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return this.url;
	}
}
