package com.lanbelor.constant;

import java.util.Arrays;
import java.util.List;

/**
 * The section types of a CDA document body that are read into their own section class, each with
 * the LOINC section codes that identify it when no template ids are configured for it.
 */
public enum EnumSectionType {

	CHIEF_COMPLAINT("10154-3"),
	REASON_FOR_VISIT("29299-5"),
	HISTORY_OF_PRESENT_ILLNESS("10164-2"),
	FUNCTIONAL_STATUS("47420-5"),
	PHYSICAL_EXAMINATION("29545-1"),
	HOSPITAL_DISCHARGE_INSTRUCTIONS("8653-8"),
	REASON_FOR_REFERRAL("42349-1"),
	MEDICATIONS("10160-0"),
	HOSPITAL_DISCHARGE_MEDICATIONS("10183-2"),
	ALLERGIES("48765-2"),
	IMMUNIZATIONS("11369-6"),
	PROCEDURES("47519-4"),
	CODED_VITAL_SIGNS("8716-3"),
	ACTIVE_PROBLEMS("11450-4"),
	HISTORY_OF_ENCOUNTERS("46240-8"),
	CODED_SOCIAL_HISTORY("29762-2"),
	CODED_FAMILY_MEDICAL_HISTORY("10157-6"),
	CODED_RESULTS("30954-2"),
	CARE_PLAN("18776-5"),
	PAYERS("48768-6"),
	LABORATORY_SPECIALITY("18717-9", "18718-7", "18719-5", "18720-3", "18721-1", "18722-9", "18723-7", "18724-5", "18725-2",
			"18727-8", "18728-6", "18729-4", "26436-6");

	private final List<String> loincCodes;

	EnumSectionType(String... loincCodes) {
		this.loincCodes = Arrays.asList(loincCodes);
	}

	/**
	 * The LOINC section codes of this type.
	 */
	public List<String> getLoincCodes() {
		return loincCodes;
	}
}
