package com.lanbelor.generalpurpose.utils.hl7.datetime;

import java.util.Date;

import ca.uhn.hl7v2.model.DataTypeException;

/**
 * An HL7 time stamp (YYYY[MM[DD[HHMM[SS[.S[S[S[S]]]]]]]][+/-ZZZZ]), HAPI's CommonTS with the
 * conversions the mappers use.
 */
public class CommonTS extends ca.uhn.hl7v2.model.primitive.CommonTS {

	private static final long serialVersionUID = 1L;

	public CommonTS(String value) throws DataTypeException {
		super(value);
	}

	/**
	 * The time stamp without its time zone offset, as "20240131120000" for
	 * "20240131120000+0100".
	 */
	public String getDateTimeValueNoOffset() {
		String value = getValue();
		if (value == null) {
			return null;
		}
		int offset = Math.max(value.indexOf('+'), value.indexOf('-'));
		return offset == -1 ? value : value.substring(0, offset);
	}

	/**
	 * The date part of the time stamp (up to "YYYYMMDD"), as "20240131" for "20240131120000+0100".
	 */
	public String getDateValue() {
		String value = getDateTimeValueNoOffset();
		return value == null ? null : value.substring(0, Math.min(8, value.length()));
	}

	/**
	 * The date of an HL7 time stamp; a time stamp without offset is taken in the local time zone.
	 */
	public static Date fromHl7TSFormat(String value) throws com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException {
		try {
			return new CommonTS(value).getValueAsDate();
		} catch (DataTypeException e) {
			throw new com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException(e.getMessage());
		}
	}

	/**
	 * The date as an HL7 TS of day precision (YYYYMMDD).
	 */
	public static String toHl7TSFormat(java.time.LocalDate date) {
		return date.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
	}
}
