package com.lanbelor.cda.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date and time of CDA documents: the HL7 v3 TS form YYYY[MM[DD[HH[MM[SS[.S...]]]]]][+/-ZZZZ] (for
 * example the value of effectiveTime) read into a Date and written in UTC, as the XDS metadata
 * wants it.
 */
public class DateTimeUtilities {

	private static final Pattern TS = Pattern.compile("(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\.\\d{1,4})?([+-]\\d{4})?");

	private DateTimeUtilities() {
	}

	/**
	 * The date of an HL7 TS value. Missing parts count as their start (month 1, day 1, 00:00:00); a
	 * value without time zone is taken in the local time zone.
	 *
	 * @return the date, or null for a null or empty value
	 * @throws ParseException when the value is no HL7 TS
	 */
	public static Date getDate(String strDateTime) throws ParseException {
		if (strDateTime == null || strDateTime.trim().isEmpty())
			return null;
		return parse(strDateTime.trim()).getTime();
	}

	/**
	 * The date formatted with the pattern (SimpleDateFormat) in UTC.
	 *
	 * @return the formatted date, or null for a null date
	 */
	public static String getDateUTC(Date datDate, String strPattern) {
		if (datDate == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(strPattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(datDate);
	}

	/**
	 * The date formatted with the pattern (SimpleDateFormat) in the local time zone.
	 *
	 * @return the formatted date, or null for a null date
	 */
	public static String getDate(Date datDate, String strPattern) {
		return datDate == null ? null : new SimpleDateFormat(strPattern).format(datDate);
	}

	/**
	 * The date as HL7 TS value in the local time zone with its offset, for example
	 * "20240115103000+0100".
	 */
	public static String getDateTime(Date datDate) {
		return getDate(datDate, "yyyyMMddHHmmssZ");
	}

	/**
	 * Compares two dates as Date.compareTo does; no date counts as earlier than any date.
	 */
	public static int compareDate(Date datFirst, Date datSecond) {
		if (datFirst == null || datSecond == null)
			return datFirst == datSecond ? 0 : datFirst == null ? -1 : 1;
		return datFirst.compareTo(datSecond);
	}

	/**
	 * An HL7 TS value converted to UTC (offset +0000), written without offset in the precision of
	 * the value, down to seconds: "20240115103000+0100" gives "20240115093000", "202401151030+0100"
	 * gives "202401150930". A value without time zone is taken as local time. A value without time
	 * (date only) has nothing to convert and is returned as its date.
	 *
	 * @return the UTC value, or the value itself when null or empty
	 * @throws ParseException when the value is no HL7 TS
	 */
	public static String convertDateTimeToUTC_0(String strDateTime) throws ParseException {
		if (strDateTime == null || strDateTime.trim().isEmpty())
			return strDateTime;
		String value = strDateTime.trim();
		Matcher m = matcher(value);
		if (m.group(4) == null)
			return value.substring(0, m.group(3) != null ? m.end(3) : m.group(2) != null ? m.end(2) : m.end(1));
		String pattern = m.group(6) != null ? "yyyyMMddHHmmss" : m.group(5) != null ? "yyyyMMddHHmm" : "yyyyMMddHH";
		return getDateUTC(parse(value).getTime(), pattern);
	}

	private static Matcher matcher(String value) throws ParseException {
		Matcher m = TS.matcher(value);
		if (!m.matches())
			throw new ParseException("Not an HL7 date/time (YYYYMMDDHHMMSS[+/-ZZZZ]): '" + value + "'", 0);
		return m;
	}

	private static Calendar parse(String value) throws ParseException {
		Matcher m = matcher(value);
		TimeZone zone = m.group(8) != null ? TimeZone.getTimeZone("GMT" + m.group(8).substring(0, 3) + ":" + m.group(8).substring(3)) : TimeZone.getDefault();
		Calendar cal = new GregorianCalendar(zone);
		cal.setLenient(false);
		cal.clear();
		cal.set(Integer.parseInt(m.group(1)), num(m.group(2), 1) - 1, num(m.group(3), 1), num(m.group(4), 0), num(m.group(5), 0), num(m.group(6), 0));
		if (m.group(7) != null)
			cal.set(Calendar.MILLISECOND, (int) Math.round(Double.parseDouble("0" + m.group(7)) * 1000) % 1000);
		try {
			cal.getTimeInMillis();
		} catch (IllegalArgumentException e) {
			throw new ParseException("Not a valid date/time: '" + value + "'", 0);
		}
		return cal;
	}

	private static int num(String group, int defaultValue) {
		return group != null ? Integer.parseInt(group) : defaultValue;
	}
}
