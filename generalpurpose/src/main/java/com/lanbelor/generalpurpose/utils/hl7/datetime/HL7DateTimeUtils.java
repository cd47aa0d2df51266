package com.lanbelor.generalpurpose.utils.hl7.datetime;

import java.util.Date;

import ca.uhn.hl7v2.model.DataTypeException;

/**
 * Conversions of HL7 date and time values.
 */
public class HL7DateTimeUtils {

	/**
	 * The date of an HL7 time stamp; null for null or an empty value.
	 */
	public static Date fromHl7Format(String value) throws DataTypeException {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return CommonTS.fromHl7TSFormat(value.trim());
	}
}
