package com.lanbelor.ehr.base.plugin.clearingmanager.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.Date;
import java.util.List;

/**
 * Search request for NZ reviews, filtered by patient, organization, allowed states and a creation
 * date range, and carrying use case and STL identifiers.
 */
public class NZSearchRq extends EhrRequestBase {

	private static final long serialVersionUID = -3549291969244926826L;

	public String useCaseID;

	public String stlContextID;

	public String stlMessageID;

	public String patientId;

	public String organization;

	/**
	 * Must not be null
	 */
	public List<String> possibleStates;

	public Date startCreationDate;

	public Date endCreationDate;
	
	/**
	 * Leaves possibleStates null, so setPossibleStates must be called before addPossibleState or
	 * toString.
	 */
	public NZSearchRq () {}
	
	public NZSearchRq (String patientId, String organization,
			List<String> possibleStates, Date startCreationDate,
			Date endCreationDate) {
		
		this.patientId = patientId;
		this.organization = organization;
		// The list is stored as given, not copied, so later changes made by the caller show up in
		// the request.
		this.possibleStates = possibleStates;
		this.startCreationDate = startCreationDate;
		this.endCreationDate = endCreationDate;
	}

	/**
	 * @return the patientId
	 */
	public String getPatientId() {
		return patientId;
	}

	/**
	 * @param patientId the patientId to set
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * @return the organization
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * @param organization the organization to set
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * @return the possibleStates
	 */
	public List<String> getPossibleStates() {
		return possibleStates;
	}

	/**
	 * Must not be null
	 * @param possibleStates the possibleStates to set
	 */
	public void setPossibleStates(List<String> possibleStates) {
		this.possibleStates = possibleStates;
	}

	/**
	 * Appends to the stored list, so that list must be non-null and modifiable. A list from
	 * List.of or Collections.unmodifiableList throws UnsupportedOperationException here.
	 */
	public void addPossibleState (String possibleState)  {
		this.possibleStates.add(possibleState);
	}

	/**
	 * @return the startCreationDate
	 */
	public Date getStartCreationDate() {
		return startCreationDate;
	}

	/**
	 * @param startCreationDate the startCreationDate to set
	 */
	public void setStartCreationDate(Date startCreationDate) {
		this.startCreationDate = startCreationDate;
	}

	/**
	 * @return the endCreationDate
	 */
	public Date getEndCreationDate() {
		return endCreationDate;
	}

	/**
	 * @param endCreationDate the endCreationDate to set
	 */
	public void setEndCreationDate(Date endCreationDate) {
		this.endCreationDate = endCreationDate;
	}

	/**
	 * @return the useCaseID
	 */
	public String getUseCaseID() {
		return useCaseID;
	}

	/**
	 * @param useCaseID the useCaseID to set
	 */
	public void setUseCaseID(String useCaseID) {
		this.useCaseID = useCaseID;
	}

	/**
	 * @return the stlContextID
	 */
	public String getSTLContextID() {
		return stlContextID;
	}

	/**
	 * @param stlContextID the stlContextID to set
	 */
	public void setSTLContextID(String stlContextID) {
		this.stlContextID = stlContextID;
	}

	/**
	 * @return the stlMessageID
	 */
	public String getSTLMessageID() {
		return stlMessageID;
	}

	/**
	 * @param stlMessageID the stlMessageID to set
	 */
	public void setSTLMessageID(String stlMessageID) {
		this.stlMessageID = stlMessageID;
	}

	@Override
	public String toString() {
		
		StringBuffer buffer = super.toStringBaseRequest(getClass());

		buffer.append("UseCaseID (NZ Type): ").append(this.useCaseID);
		buffer.append("\n");

		buffer.append("STLContextID: ").append(this.stlContextID);
		buffer.append("\n");
		
		buffer.append("STLMessageID: ").append(this.stlMessageID);
		buffer.append("\n");

		buffer.append("PatientID: ").append(this.patientId);
		buffer.append("\n");
		
		buffer.append("Organization: ").append(this.organization);
		buffer.append("\n");
		
		// String.join needs a non-null list. For example, states "a" and "b" print as "States: a,
		// b", and an empty list prints as "States: ".
		buffer.append("States: ").append(String.join(", ", this.possibleStates));
		buffer.append("\n");
		
		buffer.append("StartCreationDate: ").append(this.startCreationDate);
		buffer.append("\n");
		
		buffer.append("EndCreationDate: ").append(this.endCreationDate);
		buffer.append("\n");
		
		return buffer.toString();
	}
}
