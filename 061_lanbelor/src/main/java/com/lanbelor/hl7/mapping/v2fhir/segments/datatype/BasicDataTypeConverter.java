/*
 * Converts between HL7 v2 date strings and java.util.Date with a fixed year-month-day pattern, so
 * any time part of the input is ignored.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicDataTypeConverter {
	
	private static final String HL7_DATE_FORMAT = "yyyyMMdd";

	/** Convert HL7 date string to a Java Date.
	 * 
	 * @param s HL7 date string
	 * @return Date object
	 * @throws HL7Exception if the date string cannot be parsed
	 */
	public static Date convertHL7Date(String s) throws HL7Exception {
		Date ret = null;
		if (s != null) {
			// Input must be 4 to 24 characters long; anything else throws IllegalArgumentException
			// rather than HL7Exception. A null input returns null.
			if (s == null || s.length() < 4 || s.length() > 24)
				throw new IllegalArgumentException(
						"Invalid date '" + s + "'");
			
			// A missing month or day is filled with 01, so a bare four-digit year becomes the
			// first day of that year; characters after the eighth are dropped.
			StringBuffer dateString = new StringBuffer();
			dateString.append(s.substring(0, 4));
			if (s.length() >= 6) {
				dateString.append(s.substring(4, 6));
			} else {
				dateString.append("01");
			}
			if (s.length() >= 8) {
				dateString.append(s.substring(6, 8));
			} else {
				dateString.append("01");
			}
			try {
				// SimpleDateFormat is not thread-safe, so each call builds its own. Parsing uses
				// the JVM default time zone.
				ret = new SimpleDateFormat(HL7_DATE_FORMAT).parse(dateString.substring(0, 8));
			} catch (ParseException e) {
				throw new HL7Exception("unable to parse Date: " + s, e);
			}
		}
		return ret;
	}

	public static String toHL7Format(Date date) {
		String ret = null;
		if (date != null) {
			ret = new SimpleDateFormat(HL7_DATE_FORMAT).format(date);
		}
		return ret;
	}
}
