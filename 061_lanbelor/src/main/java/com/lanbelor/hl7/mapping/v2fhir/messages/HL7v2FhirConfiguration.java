package com.lanbelor.hl7.mapping.v2fhir.messages;

import java.util.List;

/**
 * This is the basic configuration for {@link HL7v2FhirMapper}. Use this class to configure the various conversion options.
 *
 */
public class HL7v2FhirConfiguration {
	/**
	 * Stays null unless set, and is handed as is to name extraction for each operator name.
	 */
	private List<String> academicDegreePrefixes = null;
	/**
	 * Both flags default to false, so a new configuration leaves these options off until set.
	 */
	private boolean useMutipleFields = false;
	private boolean useUnformattedTelephoneNumber = false;
	
	/**
	 * Both roots stay null unless set, and the getters then return null.
	 */
	private String accountNumberRoot = null;
	private String socialSecurityNumberRoot = null;
	
	/**
	 * Returns the stored list itself, so changes the caller makes to it show through here.
	 */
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
	/**
	 * Get the OID the HL7 message should be using when coding the account number.
	 * @return the account number root OID.
	 */
	public String getAccountNumberRoot() {
		return accountNumberRoot;
	}
	/**
	 * Set the OID the HL7 message should be using when coding the account number.
	 * @param accountNumberRoot the account number root OID.
	 */
	public void setAccountNumberRoot(String accountNumberRoot) {
		this.accountNumberRoot = accountNumberRoot;
	}
	/**
	 * Get the OID the HL7 message should be using when coding the social security number.
	 * @return the social security number root OID.
	 */
	public String getSocialSecurityNumberRoot() {
		return socialSecurityNumberRoot;
	}
	/**
	 * Set the OID the HL7 message should be using when coding the social security number.
	 * @param socialSecurityNumberRoot the social security number root OID.
	 */
	public void setSocialSecurityNumberRoot(String socialSecurityNumberRoot) {
		this.socialSecurityNumberRoot = socialSecurityNumberRoot;
	}

}
