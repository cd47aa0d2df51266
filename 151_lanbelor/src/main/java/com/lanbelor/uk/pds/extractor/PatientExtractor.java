package com.lanbelor.uk.pds.extractor;

import com.lanbelor.translog.log.msg.STL;

import java.text.SimpleDateFormat;

import org.hl7.fhir.dstu3.model.Patient;

/**
 * PDS Patient Extractor handles retrieval of data from FHIR patient resource.
 *
 */

public class PatientExtractor {
	/**
	 * Static helpers only, so instances are not allowed.
	 */
	private PatientExtractor(){
		
	}
	
	
	/**
	 * Get NHS number from patient identifier - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractNhs(Patient patient, STL stl) {
		stl.info("extractNhs");
		
		// Only the first identifier is examined. An NHS number at any later position returns null.
		if(patient.hasIdentifier() &&
				!patient.getIdentifier().isEmpty() &&
				!patient.getIdentifier().get(0).isEmpty() &&
				"https://fhir.nhs.uk/Id/nhs-number".equals(patient.getIdentifier().get(0).getSystem())) {
			stl.info("  NHS: " + patient.getIdentifier().get(0).getValue());
			return patient.getIdentifier().get(0).getValue();
		}
		return null;
		}
	
	
	/**
	 * Get first given name - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractGivenName(Patient patient, STL stl) {
		stl.info("extractGivenName");
		
		// Reads the first given name of the first HumanName, and ignores any other names.
		if(patient.hasName() && !patient.getName().isEmpty() && !patient.getName().get(0).isEmpty()
				&& patient.getName().get(0).hasGiven()) {
			stl.info("  Given: " + patient.getName().get(0).getGiven().get(0).asStringValue());
			return patient.getName().get(0).getGiven().get(0).asStringValue();
		}
		return null;
	}
	
	
	/**
	 * Get first family name - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractFamilyName(Patient patient, STL stl) {
		stl.info("extractFamilyName");
		
		if(patient.hasName() && !patient.getName().isEmpty() && !patient.getName().get(0).isEmpty()) {
			stl.info("  Family: " + patient.getName().get(0).getFamily());
			return patient.getName().get(0).getFamily();
		}
		return null;
	}
	
	
	/**
	 * Get the display string for the enumerated gender - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractGender(Patient patient, STL stl) {
		stl.info("extractGender");
		
		if(patient.hasGender()) {
			stl.info("  Gender: " + patient.getGender().getDisplay());
			// Returns the enum display text, not the code, for example "Male" rather than "male".
			return patient.getGender().getDisplay();
		}
		return null;
	}
	
	
	/**
	 * Formatted birthdate - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractBirthdate(Patient patient, STL stl) {
		stl.info("extractBirthdate");
		
		// Created per call because SimpleDateFormat is not thread-safe. The output is eight
		// digits, year then month then day with no separators, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if(patient.hasBirthDate()) {
			stl.info("  Birthdate: " + sdf.format(patient.getBirthDate()));
			return sdf.format(patient.getBirthDate());
		}
		return null;
	}
	
	/**
	 * Get postcode of the first address - returns null if not present
	 * @param patient
	 * @param stl
	 * @return
	 */
	public static String extractPostcode(Patient patient, STL stl) {
		stl.info("extractPostcode");
		
		if(patient.hasAddress() && !patient.getAddress().isEmpty() && !patient.getAddress().get(0).isEmpty()) {
			stl.info("  Postcode: " + patient.getAddress().get(0).getPostalCode());
			return patient.getAddress().get(0).getPostalCode();
		}
		return null;
	}

}
