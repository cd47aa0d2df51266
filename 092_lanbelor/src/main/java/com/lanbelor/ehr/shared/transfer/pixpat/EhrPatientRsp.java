/*
 * Returns a patient query's result as client DTOs plus an optional query error. The two fields
 * start null and are set independently, so a response can hold patients, an error, both or
 * neither.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * Response of a patient query: the patients found and, when the queried service reported one, its
 * query error (it may come with patients).
 */
public class EhrPatientRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 5036470214117384420L;

	private ArrayList<EhrPatientClientDto> responseData = null;
	/**
	 * Stays null unless setQueryError is called; neither constructor sets it.
	 */
	private QueryError queryError = null;

	public EhrPatientRsp()
	{
	}

	public EhrPatientRsp(ArrayList<EhrPatientClientDto> responseData)
	{
		this.responseData = responseData;
	}

	public ArrayList<EhrPatientClientDto> getResponseData() {
		return responseData;
	}

	public void setResponseData(ArrayList<EhrPatientClientDto> responseData) {
		this.responseData = responseData;
	}

	public QueryError getQueryError() {
		return queryError;
	}

	public void setQueryError(QueryError queryError) {
		this.queryError = queryError;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = this.toStringBaseRsp(this.getClass());
		// Writes queryError before responseData, after the base text from toStringBaseRsp; an
		// unset field prints as "null".
		sb.append("queryError: " + this.queryError + "\n");
		sb.append("responseData: " + this.responseData + "\n");
		return sb.toString();
	}
}
