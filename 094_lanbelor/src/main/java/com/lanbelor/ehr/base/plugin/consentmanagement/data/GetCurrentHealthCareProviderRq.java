/*
 * Carries a request for the current health care provider that has no fields of its own, so all it
 * sends and prints comes from the inherited request base.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class GetCurrentHealthCareProviderRq extends EhrRequestBase
{
	private static final long serialVersionUID = 1176206863205517939L;

	//-----------------------------------------------------------------------------------------------------------

	public GetCurrentHealthCareProviderRq()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * The use case id is ignored.
	 */
	public GetCurrentHealthCareProviderRq(String consentUseCaseid)
	{
		// The use case id argument is never stored, so this builds the same request as the
		// no-argument constructor.
		super();
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		return sb.toString();
	}
}
