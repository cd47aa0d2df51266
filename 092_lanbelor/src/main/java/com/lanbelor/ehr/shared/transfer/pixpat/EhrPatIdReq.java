package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * Request of the patient ids known for a patient (PIX query): the patient's ids the query starts
 * from.
 */
public class EhrPatIdReq extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private ArrayList<EhrPIDClientDto> requestData = null;

	public EhrPatIdReq()
	{
	}

	public EhrPatIdReq(ArrayList<EhrPIDClientDto> requestData)
	{
		this.requestData = requestData;
	}

	public ArrayList<EhrPIDClientDto> getRequestData() {
		return requestData;
	}

	public void setRequestData(ArrayList<EhrPIDClientDto> requestData) {
		this.requestData = requestData;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("requestData: " + this.requestData + "\n");
		return sb.toString();
	}
}
