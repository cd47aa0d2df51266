/*
 * Holds one query's outcome: the mapped patients and an optional QueryError. Both start as null
 * and are filled by queryPDS, queryXCPD and v3ErrorHandling.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.connector;

import com.lanbelor.ehr.base.common.patient.QueryError;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class QRsp
{
	private EhrPatientClientDto [] patients = null;
	private QueryError queryError = null;
	
	public EhrPatientClientDto[] getPatients() {
		return patients;
	}
	public void setPatients(EhrPatientClientDto[] cl_Result) {
		this.patients = cl_Result;
	}
	public QueryError getQueryError() {
		return queryError;
	}
	public void setQueryError(QueryError queryError) {
		this.queryError = queryError;
	}

}
