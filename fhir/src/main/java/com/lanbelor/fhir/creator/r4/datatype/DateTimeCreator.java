package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.DateTimeType;

/**
 * Creates R4 dateTime values.
 */
public class DateTimeCreator
{
	/**
	 * The date as dateTime (to the second, in the local time zone).
	 */
	public static DateTimeType createDateTimeType(Date date)
	{
		return new DateTimeType(date);
	}
}
