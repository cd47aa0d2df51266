/*
 * Carries patient ids back to the caller as a list of PID DTOs, on top of the base response
 * fields.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Response carrying patient ids: the PIDs created for a patient or found for it.
 */
public class EhrPatIdRsp extends EhrResponseBase
{
	private static final long serialVersionUID = -3164957213540981742L;

	/**
	 * Null until a constructor or setter supplies a list; the list is stored as passed, not
	 * copied.
	 */
	private ArrayList<EhrPIDClientDto> responseData = null;

	public EhrPatIdRsp()
	{
	}

	public EhrPatIdRsp(ArrayList<EhrPIDClientDto> responseData)
	{
		this.responseData = responseData;
	}

	public ArrayList<EhrPIDClientDto> getResponseData() {
		return responseData;
	}

	public void setResponseData(ArrayList<EhrPIDClientDto> responseData) {
		this.responseData = responseData;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = this.toStringBaseRsp(this.getClass());
		// A null list prints as "responseData: null" after the base text.
		sb.append("responseData: " + this.responseData + "\n");
		return sb.toString();
	}
}
