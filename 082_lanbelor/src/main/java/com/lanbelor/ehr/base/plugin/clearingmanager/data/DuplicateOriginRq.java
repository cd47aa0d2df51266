/*
 * Request carrying the filter for a duplicate lookup: a status string, a DuplicateType, a patient,
 * a start and end date and a reverse flag. Callers fill it through the setters. toString writes
 * every field below the base request text for logging.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateType;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;

public class DuplicateOriginRq extends EhrRequestBase {
	
	private static final long serialVersionUID = -7111383123826231818L;
	private String duplicateStatus;
	private DuplicateType duplicateType;
	private EhrPatientClientDto patient;
	private Date startDate;
	private Date endDate;
	/**
	 * Explicitly false, so a request built without setReverse has reverse off.
	 */
	private boolean reverse = false;
	
	public DuplicateOriginRq() {
		super();
	}

	/**
	 * The argument is not stored, so the result is the same as with the no-argument constructor.
	 */
	public DuplicateOriginRq(String data) {
		super();
	}
	
	@Override
	public String toString() {
		
		// The base request text comes first, and each field follows on its own line ending with a
		// newline.
		StringBuffer sb = super.toStringBaseRequest(getClass());

		sb.append("Duplicate Status: ").append(this.duplicateStatus);
		sb.append("\n");
		sb.append("Duplicate Type: ");
		// A set type prints as its name followed by its enum position. For example, the third
		// declared constant prints "NAME - 2", and a null type prints "null".
		if(null != this.duplicateType) {
			sb.append(this.duplicateType.toString()).append(" - ").append(this.duplicateType.ordinal());
		}
		else {
			sb.append(this.duplicateType);
		}
		sb.append("\n");
		
		sb.append("Patient: ");
		// A present patient is framed by a header and a dashed footer line and printed through its
		// own toString. A missing patient prints "null" on the same line as the label.
		if(null != this.patient) {
			sb.append("\n");
			sb.append("---- Patient ----");
			sb.append("\n");
			sb.append(this.patient);
			sb.append("\n");
			sb.append("-----------------");
		}
		else {
			sb.append(this.patient);
		}
		sb.append("\n");
		
		sb.append("Start Date: ").append(this.startDate);
		sb.append("\n");
		sb.append("End Date: ").append(this.endDate);
		sb.append("\n");

		sb.append("Reverse: ").append(this.reverse);
		sb.append("\n");

		return sb.toString();
	}
	
	
	
	/**
	 * @return the duplicateStatus
	 */
	public String getDuplicateStatus() {
		return this.duplicateStatus;
	}

	/**
	 * @param duplicateStatus the duplicateStatus to set
	 */
	public void setDuplicateStatus(String duplicateStatus) {
		this.duplicateStatus = duplicateStatus;
	}

	/**
	 * @return the duplicateType
	 */
	public DuplicateType getDuplicateType() {
		return this.duplicateType;
	}

	/**
	 * @param duplicateType the duplicateType to set
	 */
	public void setDuplicateType(DuplicateType duplicateType) {
		this.duplicateType = duplicateType;
	}

	/**
	 * @return the patient
	 */
	public EhrPatientClientDto getPatient() {
		return this.patient;
	}

	/**
	 * @param patient the patient to set
	 */
	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return this.startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return the reverse
	 */
	public boolean isReverse() {
		return this.reverse;
	}

	/**
	 * @param reverse the reverse to set
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	
	
	
}
