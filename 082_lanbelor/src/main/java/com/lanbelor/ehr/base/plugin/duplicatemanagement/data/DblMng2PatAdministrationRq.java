/*
 * Carries a change to the potential duplicate relation of two patients. All fields start out null
 * and are set one by one. The handler copies the status value and the comment onto the selected
 * patient and then merges it with the other patient.
 */
package com.lanbelor.ehr.base.plugin.duplicatemanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Changes the potential duplicate relation between two patients: the selected patient and the other
 * one, with the new status and/or comment.
 */
public class DblMng2PatAdministrationRq extends EhrRequestBase
{
	/**
	 * Fixed so that serialized requests stay readable across builds of this class.
	 */
	private static final long serialVersionUID = -1785386622530473411L;

	private EhrPatientClientDto selectedPatient = null;
	private EhrPatientClientDto otherPatient = null;
	/**
	 * If left null, the handler sets the selected patient's duplicate status to null.
	 */
	private RoleStatusNormal potentialStatus = null;
	private String potentialComment = null;

	public DblMng2PatAdministrationRq()
	{
	}

	public EhrPatientClientDto getSelectedPatient() {
		return selectedPatient;
	}

	public void setSelectedPatient(EhrPatientClientDto selectedPatient) {
		this.selectedPatient = selectedPatient;
	}

	public EhrPatientClientDto getOtherPatient() {
		return otherPatient;
	}

	public void setOtherPatient(EhrPatientClientDto otherPatient) {
		this.otherPatient = otherPatient;
	}

	public RoleStatusNormal getPotentialStatus() {
		return potentialStatus;
	}

	public void setPotentialStatus(RoleStatusNormal potentialStatus) {
		this.potentialStatus = potentialStatus;
	}

	public String getPotentialComment() {
		return potentialComment;
	}

	public void setPotentialComment(String potentialComment) {
		this.potentialComment = potentialComment;
	}

	@Override
	public String toString()
	{
		// Starts from the base request's text and appends each field on its own line, printing
		// unset fields as "null".
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("selectedPatient: " + this.selectedPatient + "\n");
		sb.append("otherPatient: " + this.otherPatient + "\n");
		sb.append("potentialStatus: " + this.potentialStatus + "\n");
		sb.append("potentialComment: " + this.potentialComment + "\n");
		return sb.toString();
	}
}
