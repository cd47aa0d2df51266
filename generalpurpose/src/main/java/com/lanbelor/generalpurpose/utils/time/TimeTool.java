package com.lanbelor.generalpurpose.utils.time;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Conversions of time values exchanged as text.
 */
public class TimeTool {

	/**
	 * The time of an XML dateTime text (e.g. "2014-11-13T22:10:00.000Z"); a text without zone is
	 * taken as UTC.
	 */
	public static Date strgUTC2Date(String utc) throws DatatypeConfigurationException {
		XMLGregorianCalendar cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(utc.trim());
		if (cal.getTimezone() == DatatypeConstants.FIELD_UNDEFINED)
			cal.setTimezone(0);
		return cal.toGregorianCalendar().getTime();
	}

	/**
	 * The time as XML dateTime text in UTC (e.g. "2014-11-13T22:10:00.000Z").
	 */
	public static String date2StrgUTC(Date date) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(date.toInstant());
	}

	/**
	 * The time of an ISO 8601 text (e.g. "2014-11-13T22:10:00.000Z"); a text without zone is taken
	 * as UTC; null for null.
	 */
	public static DateTime strgUTC2DateTime(String utc) {
		return utc != null ? ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(utc.trim()) : null;
	}

	/**
	 * The time as Date; null for null.
	 */
	public static Date dateTime2Date(DateTime dateTime) {
		return dateTime != null ? dateTime.toDate() : null;
	}
}
