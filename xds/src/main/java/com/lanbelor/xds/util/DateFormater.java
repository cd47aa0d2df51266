package com.lanbelor.xds.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses the XDS date/time values (HL7 V2 DTM in UTC, "YYYY[MM[DD[hh[mm[ss]]]]]").
 */
public class DateFormater
{
	/**
	 * The full precision the metadata is written with.
	 */
	public static final String	XDS_DATE_FORMAT	= "yyyyMMddHHmmss";

	private static final TimeZone	UTC				= TimeZone.getTimeZone("UTC");

	/**
	 * @return the date as XDS DTM in UTC with second precision, for example "20240131120000"
	 */
	public static String formatDate(Date date)
	{
		return formatDate(date, XDS_DATE_FORMAT);
	}

	/**
	 * @return the calendar's instant as XDS DTM in UTC with second precision
	 */
	public static String formatDate(Calendar calendar)
	{
		return formatDate(calendar.getTime(), XDS_DATE_FORMAT);
	}

	/**
	 * @return the date in the given SimpleDateFormat pattern, in UTC
	 */
	public static String formatDate(Date date, String pattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(UTC);
		return sdf.format(date);
	}

	/**
	 * @return the calendar's instant in the given SimpleDateFormat pattern, in UTC
	 */
	public static String formatDate(Calendar calendar, String pattern)
	{
		return formatDate(calendar.getTime(), pattern);
	}

	/**
	 * @return the instant of an XDS DTM value (UTC) as DTM in the given time zone, for example
	 *         "20240131120000" in "Europe/Vienna" gives "20240131130000"
	 * @throws ParseException when the value is no DTM
	 */
	public static String formatDate(String dtm, String timeZoneID) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(XDS_DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		return sdf.format(parseDate(dtm).getTime());
	}

	/**
	 * Parses an XDS DTM value of any precision from year to second (4, 6, 8, 10, 12 or 14 digits,
	 * fractions of seconds ignored) as UTC; the missing parts are the start of the period, so
	 * "2024" is 2024-01-01 00:00:00 UTC.
	 *
	 * @throws ParseException when the value is no DTM
	 */
	public static Calendar parseDate(String dtm) throws ParseException
	{
		if(dtm == null)
			throw new ParseException("No XDS date/time given", 0);

		String value = dtm.trim();
		int fraction = value.indexOf('.');
		if(fraction >= 0)
			value = value.substring(0, fraction);

		if(!value.matches("\\d{4}(\\d{2}){0,5}"))
			throw new ParseException("Not an XDS date/time (YYYY[MM[DD[hh[mm[ss]]]]]): " + dtm, 0);

		SimpleDateFormat sdf = new SimpleDateFormat(XDS_DATE_FORMAT.substring(0, value.length()));
		sdf.setTimeZone(UTC);
		sdf.setLenient(false);
		Calendar calendar = Calendar.getInstance(UTC);
		calendar.setTime(sdf.parse(value));
		return calendar;
	}
}
