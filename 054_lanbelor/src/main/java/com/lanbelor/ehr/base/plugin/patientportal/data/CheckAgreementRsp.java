/*
 * Response that carries one agreement URL, null unless given to the constructor or setter;
 * toString passes this class to toStringBaseRsp and does not append the URL itself.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CheckAgreementRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -1376892104718743506L;
	
	protected String urlAgreement = null;
	
	public CheckAgreementRsp()
	{
		// Empty
	}
	
	public CheckAgreementRsp(String urlAgreement)
	{
		this.urlAgreement = urlAgreement;
	}

	@Override
	public String toString()
	{
		return super.toStringBaseRsp(CheckAgreementRsp.class).toString();
	}

	public String getUrlAgreement()
	{
		return urlAgreement;
	}

	public void setUrlAgreement(String urlAgreement)
	{
		this.urlAgreement = urlAgreement;
	}

}
