/*
 * Declares the plugin's two operations, each in two overloads: one taking only the request and one
 * that also takes an STLSoap for logging, which PatientPortalEBP serves by passing null as the
 * STLSoap.
 */
package com.lanbelor.ehr.base.plugin.patientportal;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface PatientPortalEBPAccess extends EhrBasePluginAccess
{
	public GetPatientRsp getPatient(GetPatientRq rq) throws EhrException;
	public GetPatientRsp getPatient(GetPatientRq rq, STLSoap t) throws EhrException;
	
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq) throws EhrException;
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq, STLSoap t) throws EhrException;
}
