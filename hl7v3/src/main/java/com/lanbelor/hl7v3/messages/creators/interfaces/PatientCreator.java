package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

/**
 * Builds the patient of an HL7 v3 patient message step by step.
 *
 * @param <T> the patient model built
 */
public interface PatientCreator<T extends Patient> {

	public void addPatientId(String extension, String root, String assigningAuthorityName);

	public void addPersonName(PN name);

	public void addPersonAddress(AD address);

	public void addPersonAddress(String streetAddressLine, String city, String state, String postalCode, String country);

	public void addPersonMotherName(String family, String given, String middle, String suffix, String prefix, String degree) throws Exception;

	public void addPersonFatherName(String family, String given, String middle, String suffix, String prefix, String degree) throws Exception;

	/**
	 * @param value the telecom URI, as "tel:0123" or "mailto:a@b.c"
	 */
	public void addPersonBusinessTelecom(String value);

	/**
	 * @param value the telecom URI, as "tel:0123" or "mailto:a@b.c"
	 */
	public void addPersonHomeTelecom(String value);

	public void setPersonAdministrativeGender(String code);

	public void setPersonBirthTime(String hl7Time);

	public void addPersonBirthPlaceCity(String city);

	public void setPersonMultipleBirthInd(boolean multipleBirth);

	public void setPersonMultipleBirthOrder(Integer order);

	public void setPersonDeceasedInd(boolean deceased);

	public void setPersonDeceasedTime(String hl7Time);

	public void addPersonEthnicGroup(String code);

	public void setPersonMaritalStatus(String code);

	public void addPersonRace(String code);

	public void setPersonReligion(String code);

	public void addPersonCitizenship(String nationCode);

	/**
	 * Adds a membership of the person in a group.
	 *
	 * @param groupCode the group, the value of the membership
	 * @param membershipCode the kind of membership, as NAT for the nationality
	 */
	public void addPersonMembership(String groupCode, String membershipCode);

	public void addPersonLanguage(String languageCode);

	public void setPatientVIPCode(CE vipCode);

	public void setPersonPhoto(String base64Photo);

	/**
	 * Whether the patient holds what its model requires: at least one id, each with a root, and a
	 * person with at least one name.
	 */
	public boolean validate();

	public T getPatient();
}
