/*
 * Request for one patient, given either a patient id with a birthdate or a search DTO. Each
 * constructor fills one form and leaves the other null; the no-argument one leaves all three null
 * for setters to fill. toString appends every field after the base request text.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class PatientTraceGetPatientRq extends EhrRequestBase {

	private static final long serialVersionUID = 7734272528245626156L;

	protected String patientId;
	protected String birthdate;

	protected EhrPatientClientDto searchParameters;

	public PatientTraceGetPatientRq() {
	}

	public PatientTraceGetPatientRq(String patientId, String birthdate) {
		this.patientId = patientId;
		this.birthdate = birthdate;
	}

	public PatientTraceGetPatientRq(EhrPatientClientDto searchParameters) {
		this.searchParameters = searchParameters;
	}

	@Override
	public String toString() {
		// Each field goes on its own line, and unset fields print as "null".
		StringBuffer sb = this.toStringBaseRequest(this.getClass());

		sb.append("patientId: "+ this.patientId);
		sb.append("\n");

		sb.append("birthdate: "+ this.birthdate);
		sb.append("\n");

		sb.append("searchParameters: " + this.searchParameters);
		sb.append("\n");

		return sb.toString();
	}

	public String getPatientId() {
		return this.patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getBirthdate() {
		return this.birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public EhrPatientClientDto getSearchParameters() {
		return this.searchParameters;
	}

	public void setSearchParameters(EhrPatientClientDto searchParameters) { this.searchParameters = searchParameters; }
}
