package com.lanbelor.hl7v3.interfaces.configuration.mapping;

import java.util.List;

/**
 * How the HL7 v2 / v3 mappers map patient data.
 */
public interface HL7v2MapperConfiguration {

	/**
	 * Whether an academic degree is written as a name suffix qualified AC (else as a prefix
	 * qualified AC).
	 */
	public boolean isAcademicDegreeAsSuffixQualifierMappingEnabled();

	/**
	 * The name prefixes that are academic degrees (as "Dr."), also where they carry no AC qualifier.
	 */
	public List<String> getAcDegreePrefixValues();

	/**
	 * The v3 address part of the v2 street; null for the default (streetAddressLine).
	 */
	public StreetTag getStreetTag();

	/**
	 * The id domains mapped as further ids of the person (asOtherIDs).
	 */
	public List<AsOtherIdDomain> getAsOtherIdDomains();
}
