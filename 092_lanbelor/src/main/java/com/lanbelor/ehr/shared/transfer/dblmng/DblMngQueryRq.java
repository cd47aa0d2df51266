package com.lanbelor.ehr.shared.transfer.dblmng;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;

/**
 * Query for potential duplicates (doublets) of a patient: the patient query with the period the
 * duplicates were found in (start and end date, as the PDQ supplier takes them) and their duplicate
 * status.
 */
public class DblMngQueryRq extends EhrPatientRq
{
	private static final long serialVersionUID = 2214503660906744377L;

	private String dblMngStartDate = null;
	private String dblMngEndDate = null;
	private RoleStatusNormal duplicateStatus = null;
	private DblMngQueryMode potentialDuplicateType = null;

	public DblMngQueryRq()
	{
	}

	public String getDblMngStartDate() {
		return dblMngStartDate;
	}

	public void setDblMngStartDate(String dblMngStartDate) {
		this.dblMngStartDate = dblMngStartDate;
	}

	public String getDblMngEndDate() {
		return dblMngEndDate;
	}

	public void setDblMngEndDate(String dblMngEndDate) {
		this.dblMngEndDate = dblMngEndDate;
	}

	public RoleStatusNormal getDuplicateStatus() {
		return duplicateStatus;
	}

	public void setDuplicateStatus(RoleStatusNormal duplicateStatus) {
		this.duplicateStatus = duplicateStatus;
	}

	public DblMngQueryMode getPotentialDuplicateType() {
		return potentialDuplicateType;
	}

	public void setPotentialDuplicateType(DblMngQueryMode potentialDuplicateType) {
		this.potentialDuplicateType = potentialDuplicateType;
	}

	@Override
	public String toString()
	{
		return super.toString() + "dblMngStartDate: " + this.dblMngStartDate + "\ndblMngEndDate: " + this.dblMngEndDate
				+ "\nduplicateStatus: " + this.duplicateStatus + "\npotentialDuplicateType: " + this.potentialDuplicateType + "\n";
	}
}
