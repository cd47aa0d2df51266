package com.lanbelor.hl7v3.interfaces.configuration.mapping;

/**
 * The v3 address part the street of an HL7 v2 address (XAD-1) is mapped to: streetAddressLine (the
 * default) or streetName. A configuration names it ignoring case.
 */
public enum StreetTag {
	STREETADDRESSLINE, STREETNAME
}
