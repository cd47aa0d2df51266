/*
 * Holds the two settings given to its constructor and answers the other configuration questions
 * with fixed values: a null street tag and no domains mapped as further ids.
 */
package com.lanbelor.hl7v3.mapping.configuration;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.hl7v3.interfaces.configuration.mapping.AsOtherIdDomain;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.StreetTag;

/**
 * A mapper configuration holding its values.
 */
public class MapperConfigurationHolder implements HL7v2MapperConfiguration {

	private final boolean academicDegreeAsSuffixQualifier;
	private final List<String> acDegreePrefixValues;

	public MapperConfigurationHolder(boolean academicDegreeAsSuffixQualifier, List<String> acDegreePrefixValues) {
		this.academicDegreeAsSuffixQualifier = academicDegreeAsSuffixQualifier;
		// The list is stored as passed, not copied, so later changes to the caller's list show
		// through here.
		this.acDegreePrefixValues = acDegreePrefixValues;
	}

	@Override
	public boolean isAcademicDegreeAsSuffixQualifierMappingEnabled() {
		return academicDegreeAsSuffixQualifier;
	}

	@Override
	public List<String> getAcDegreePrefixValues() {
		return acDegreePrefixValues;
	}

	/**
	 * The default street part (streetAddressLine).
	 */
	@Override
	public StreetTag getStreetTag() {
		return null;
	}

	/**
	 * No domain is mapped as further ids of the person.
	 */
	@Override
	public List<AsOtherIdDomain> getAsOtherIdDomains() {
		// A new empty list on each call, so what a caller adds to it is not kept.
		return new ArrayList<AsOtherIdDomain>();
	}
}
