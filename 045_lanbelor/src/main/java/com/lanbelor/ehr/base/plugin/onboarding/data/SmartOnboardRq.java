/*
 * Request with a patient's name, mobile phone, local identifiers and the names of requested use
 * cases, plus the birth date and kvnr ids inherited from QueryIlsRq. Its toString masks the phone
 * and joins the use cases into one comma-separated line.
 */
package com.lanbelor.ehr.base.plugin.onboarding.data;

import java.util.List;

public class SmartOnboardRq extends QueryIlsRq {

	private static final long serialVersionUID = 4346245885205766L;
	private String givenName	= null; 
	private String familyName = null;
	private String mobilePhone = null;
	private String localDomainId = null;
	private String localPatientId = null; 
	private List<String> requestedUseCases = null;

	/**
	 * String representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("givenName: " + givenName);
		sb.append("\n");
		sb.append("familyName: " + familyName);
		sb.append("\n");
		// The phone number is always printed as eight asterisks, even when it is null.
		sb.append("mobilePhone: ********");
		sb.append("\n");
		sb.append("localDomainId: " + localDomainId );
		sb.append("\n");
		sb.append("localPatientId: " +  localPatientId );
		sb.append("\n");
		String requestedUseCasesAsString = "";
		// A null or empty list leaves the line as "requestedUseCases: " with nothing after it.
		if (requestedUseCases != null && !requestedUseCases.isEmpty()) {
			StringBuilder stringBuilderRequestedUseCases = new StringBuilder();
			for (String currentRequestedUseCase : requestedUseCases) {
				// The comma check uses the builder length, so ["A", "B"] gives "A,B", but an empty
				// first element adds no length and ["", "B"] gives "B".
				if (stringBuilderRequestedUseCases.length() > 0) {
					stringBuilderRequestedUseCases.append(",");
				}
				stringBuilderRequestedUseCases.append(currentRequestedUseCase);
			}
			requestedUseCasesAsString = stringBuilderRequestedUseCases.toString();
		}
		sb.append("requestedUseCases: " + requestedUseCasesAsString);
		sb.append("\n");
		return sb.toString();
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	@Override
	public String getBirthDate() {
		return birthDate;
	}

	@Override
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getLocalDomainId() {
		return localDomainId;
	}

	public void setLocalDomainId(String localDomainId) {
		this.localDomainId = localDomainId;
	}

	public String getLocalPatientId() {
		return localPatientId;
	}

	public void setLocalPatientId(String localPatientId) {
		this.localPatientId = localPatientId;
	}

	public List<String> getRequestedUseCases() {
		return requestedUseCases;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this request and
	 * in toString.
	 */
	public void setRequestedUseCases(List<String> requestedUseCases) {
		this.requestedUseCases = requestedUseCases;
	}

}
