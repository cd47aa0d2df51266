/*
 * Plain mutable settings bean passed into each mapper and on to every segment converter. Each
 * option starts as null or false until a setter changes it. The getters return the stored object
 * itself, so a list set here is shared with the caller.
 */
package com.lanbelor.hl7.mapping.messages;

import java.util.List;

public class HL7v2FhirConfiguration {

	/**
	 * Handed to NameExtractor by the EVN conversion when it builds operator names; a null value is
	 * passed through unchanged.
	 */
	private List<String> academicDegreePrefixes = null;
    private boolean useMutipleFields = false;
    private boolean useUnformattedTelephoneNumber = false;
    private String accountNumberRoot = null;
    private String socialSecurityNumberRoot = null;

	public List<String> getAcademicDegreePrefixes() {
		return academicDegreePrefixes;
	}

	public void setAcademicDegreePrefixes(List<String> academicDegreePrefixes) {
		this.academicDegreePrefixes = academicDegreePrefixes;
	}

	public boolean isUseMutipleFields() {
		return useMutipleFields;
	}

	public void setUseMutipleFields(boolean useMutipleFields) {
		this.useMutipleFields = useMutipleFields;
	}

	public boolean isUseUnformattedTelephoneNumber() {
		return useUnformattedTelephoneNumber;
	}

	public void setUseUnformattedTelephoneNumber(boolean useUnformattedTelephoneNumber) {
		this.useUnformattedTelephoneNumber = useUnformattedTelephoneNumber;
	}

	public String getAccountNumberRoot() {
		return accountNumberRoot;
	}

	public void setAccountNumberRoot(String accountNumberRoot) {
		this.accountNumberRoot = accountNumberRoot;
	}

	public String getSocialSecurityNumberRoot() {
		return socialSecurityNumberRoot;
	}

	public void setSocialSecurityNumberRoot(String socialSecurityNumberRoot) {
		this.socialSecurityNumberRoot = socialSecurityNumberRoot;
	}

}
