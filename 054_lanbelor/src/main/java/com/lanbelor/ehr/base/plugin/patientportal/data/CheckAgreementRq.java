/*
 * Request type with no fields of its own; toString passes this class to the base
 * toStringBaseRequest helper.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class CheckAgreementRq extends EhrRequestBase
{
	private static final long serialVersionUID = 4451892991607867455L;

	public CheckAgreementRq()
	{
		super();
	}
	

	@Override
	public String toString()
	{
		return super.toStringBaseRequest(CheckAgreementRq.class).toString();
	}
}
