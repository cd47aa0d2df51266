/*
 * Formats dates with time as dd.MM.yyyy HH:mm:ss, with or without a zone. It also shifts dates
 * between UTC and the client's zone, and reads compact digit strings such as yyyyMMddHHmmss. The
 * parse and print helpers pick patterns from the input's length: a 4-, 6-, 8-, 10-, 12- or
 * 14-digit string is parsed with the matching prefix of yyyyMMddHHmmss. It is then printed with a
 * dotted pattern of the same precision. Pattern objects come from DateFormater's shared cache, and
 * the date-only print patterns reuse its dd.MM.yyyy format.
 */
package com.lanbelor.gwt.gui.client.widget.date;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class DateTimeFormater {
	
	private static DateTimeFormat dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");
	private static DateTimeFormat dateZoneFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss z");
	
	public static String getPattern() {
		
		return dateFormater.getPattern();
	}
	
	public static String formatDate(Date date)
	{		
		try
		{	
			if (date != null)
				return dateFormater.format(date);
			else
				return null;
		}
		catch (Exception e)
		{	
			e.printStackTrace();			
			return null;
		}
	}
	
	public static String formatDateWithTimeZone(Date date)
	{		
		try
		{	
			if (date != null)
				return dateZoneFormater.format(date);
			else
				return null;
		}
		catch (Exception e)
		{	
			e.printStackTrace();			
			return null;
		}
	}
	
	public static Date convertUTCtoClientTime(String utc)
	{
		// Reads the compact digit form through parseDateString, so null or empty text ends in
		// null.
		Date parsedDate = parseDateString(utc);
		return convertUTCtoClientTime(parsedDate);
	}
	
	public static Date convertUTCtoClientTime(Date utc)
	{
		if (utc == null) return null;
		
		DateTimeFormat dftz = getDateTimeFormatForPattern("z");
		
		String timeZone = dftz.format(utc);

		String offset = "0";
		// Text after a '+' is taken without the sign, while a '-' is kept so that Integer parsing
		// yields a negative offset; zone text with neither sign leaves the offset at 0.
		if (timeZone.indexOf("+") != -1)
		{
			offset = timeZone.substring(timeZone.indexOf("+") + 1, timeZone.length());
		}
		else if (timeZone.indexOf("-") != -1)
		{
			offset = timeZone.substring(timeZone.indexOf("-"), timeZone.length());
		}
		
		String offsetHour = "0";
		String offsetMinute = "0";
		// For zone text ending in -05:30 the hours become -05 and the minus is copied onto the
		// minutes, giving -30; without a colon the whole offset counts as hours, so +2 gives 2
		// hours and 0 minutes.
		if (offset.indexOf(":") != -1)
		{
			offsetHour  = offset.substring(0, offset.indexOf(":"));
			offsetMinute  = (offset.startsWith("-") ? "-" : "") + offset.substring(offset.indexOf(":") + 1, offset.length());
		}
		else
		{
			offsetHour = offset;
		}
		
		// The result is a new Date, so the caller's value is not changed.
		Date date = new Date(utc.getTime());
		date.setYear(utc.getYear());
		date.setMonth(utc.getMonth());
		date.setMonth(utc.getMonth());
		date.setDate(utc.getDate());
		
		// Adding the offset through setHours and setMinutes lets Date roll over into a
		// neighbouring day, e.g. 23:00 plus 2 hours becomes 01:00 of the next day.
		date.setHours(utc.getHours() + new Integer(offsetHour).intValue());
		date.setMinutes(utc.getMinutes() + new Integer(offsetMinute).intValue());
		date.setSeconds(utc.getSeconds());
		
		return date;
	}
	
	public static Date convertClientTimeToUTC(Date clientTime)
	{
		if (clientTime == null) return null;
		
		DateTimeFormat dftz = getDateTimeFormatForPattern("z");
		
		String timeZone = dftz.format(clientTime);

		String offset = "0";
		if (timeZone.indexOf("+") != -1)
		{
			offset = timeZone.substring(timeZone.indexOf("+") + 1, timeZone.length());
		}
		else if (timeZone.indexOf("-") != -1)
		{
			offset = timeZone.substring(timeZone.indexOf("-"), timeZone.length());
		}
		
		String offsetHour = "0";
		String offsetMinute = "0";
		if (offset.indexOf(":") != -1)
		{
			offsetHour  = offset.substring(0, offset.indexOf(":"));
			offsetMinute  = (offset.startsWith("-") ? "-" : "") + offset.substring(offset.indexOf(":") + 1, offset.length());
		}
		else
		{
			offsetHour = offset;
		}
		
		Date date = new Date(clientTime.getTime());
		date.setYear(clientTime.getYear());
		date.setMonth(clientTime.getMonth());
		date.setMonth(clientTime.getMonth());
		date.setMonth(clientTime.getMonth());
		date.setDate(clientTime.getDate());
		
		// Same offset parsing as convertUTCtoClientTime, but the offset is subtracted, and it is
		// read from the zone text of the client-time value itself.
		date.setHours(clientTime.getHours() - new Integer(offsetHour).intValue());
		date.setMinutes(clientTime.getMinutes() - new Integer(offsetMinute).intValue());
		date.setSeconds(clientTime.getSeconds());

		return date;
	}
	
	public static Date parseDateString(String date) {
		
		if ((date == null) || (date.length() == 0)) return null;
		
		DateTimeFormat dateFormater = getDateTimeFormatForPattern(getDateTimeParseFormat(date));

		// The pattern was chosen from the full length, so text longer than 14 characters gets
		// yyyyMMddHHmmss and is then cut to its first 14 characters, e.g. 17 digits lose their
		// last 3.
		if (date.length() > 14) date = date.substring(0, 14);
		
		return dateFormater.parse(date);
	}
	
	public static String parseDateTime(String date) {
		
		if ((date == null) || (date.length() == 0)) return null;
		
		DateTimeFormat parseFormater = getDateTimeFormatForPattern(getDateTimeParseFormat(date));
		// Both formats are chosen from the untrimmed length: 10 digits parse as yyyyMMddHH and
		// print as dd.MM.yyyy HH, and 14 or more print as dd.MM.yyyy HH:mm:ss.
		DateTimeFormat printFormater = getDateTimePrintFormat(date);
		
		if (date.length() > 14) date = date.substring(0, 14);
		
		return printFormater.format(parseFormater.parse(date));
	}
	
	public static String parseDate(String date) {
		
		if ((date == null) || (date.length() == 0)) return null;
		
		DateTimeFormat parseFormater = getDateTimeFormatForPattern(getDateTimeParseFormat(date));
		// Prints date only: 4 digits as yyyy, 6 as yyyy.MM, and any other length as dd.MM.yyyy,
		// dropping any hour, minute or second.
		DateTimeFormat printFormater = getDatePrintFormat(date);
		
		if (date.length() > 14) date = date.substring(0, 14);
		
		return printFormater.format(parseFormater.parse(date));
	}
	
	private static String getDateTimeParseFormat(String date_time) {
		

		switch (date_time.length()) {
			case 4:
				return "yyyy";
			case 6:
				return "yyyyMM";
			case 8:
				return "yyyyMMdd";				
			case 10:
				return "yyyyMMddHH";
			case 12:
				return "yyyyMMddHHmm";	
			case 14:
				return "yyyyMMddHHmmss";	
		}
		
		// Any other length, odd or over 14, falls back to the full pattern, and parse decides
		// whether the text fits it.
		return "yyyyMMddHHmmss";
	}
		
	private static DateTimeFormat getDateTimePrintFormat(String date_time) {

		switch (date_time.length()) {
			case 4:
				return getDatePrintFormat(date_time);
			case 6:
				return getDatePrintFormat(date_time);
			case 8:
				return getDatePrintFormat(date_time);
			case 10:
				// The dotted date part is taken from DateFormater's pattern, and the combined
				// pattern goes through the same cache.
				return getDateTimeFormatForPattern(DateFormater.getDateFormater().getPattern() + " HH");
			case 12:
				return getDateTimeFormatForPattern(DateFormater.getDateFormater().getPattern() + " HH:mm");
			case 14:
				return dateFormater;
		}
		
		return dateFormater;
	}
	
	private static DateTimeFormat getDatePrintFormat(String date_time) {
		switch (date_time.length()) {
		
			case 4:
				return getDateTimeFormatForPattern("yyyy");
			case 6:
				return getDateTimeFormatForPattern("yyyy.MM");
			case 8:
				return DateFormater.getDateFormater();
		}
		
		return DateFormater.getDateFormater();
	}
	
	public static DateTimeFormat getDateTimeFormatForPattern(String pattern)
	{
		// Delegates so that both classes share one cache of DateTimeFormat objects.
		return DateFormater.getDateTimeFormatForPattern(pattern);
	}
}
