package com.lanbelor.generalpurpose.utils.time;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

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
}
