/*
 * Holds two shared date formatters, one plain and one with a time-zone suffix, and uses them to
 * print dates and to turn compact HL7-style timestamp strings into dates or display text.
 * initFormat must run before getPattern, formatDate, formatDateWithTimeZone or any printing of a
 * timestamp of 14 or more characters, because both static formatters start as null. Parsing picks
 * a pattern from the input's length and cuts anything after the seconds. Printing picks a matching
 * coarser pattern, reusing FormsDateFormater's date pattern for date-only and partial-time inputs.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.lanbelor.gwt.configuration.client.access.Configuration;

import java.util.Date;

public class FormsDateTimeFormater {
	private static DateTimeFormat dateFormater = null;
	private static DateTimeFormat dateZoneFormater = null;
	
	/*
	 * INIT
	 */
	public static void initFormat(Configuration xml_config) {
		// ONLY get format if passed configuration is NOT null
		String format = null;
		// A null configuration, like a missing or blank format below, falls back to day.month.year
		// with 24-hour time.
		if(xml_config == null) {
			dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");
			dateZoneFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss z");
			return;
		}

		// LOAD DateTime format
		try {
			// A lookup failure is only printed; format stays null and the default applies.
			format = xml_config.getStringValue(new String[]{"Client", "Format"}, "DateTime format");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(format == null || format.trim().length() == 0) {
			dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss");
			dateZoneFormater = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm:ss z");
			return;
		}

		dateFormater = DateTimeFormat.getFormat(format);
		// The zoned pattern is the configured one plus a trailing zone field, so both formatters
		// stay aligned.
		dateZoneFormater = DateTimeFormat.getFormat(format + " z");
		return;
	}
	
	/*
	 * Format
	 */
	public static String getPattern(){
		return dateFormater.getPattern();
	}
	
	public static String formatDate(Date date){
		if(date != null){
			try{
				return dateFormater.format(date);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String formatDateWithTimeZone(Date date){
		if(date != null){
			try{
				return dateZoneFormater.format(date);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static Date convertUTCtoClientTime(String utc){
		Date parsedDate = parseDateString(utc);
		return convertUTCtoClientTime(parsedDate);
	}

	private static Date convertUTCtoClientTime(Date utc){
		if(utc == null)
			return null;

		// create new DateTimeFormat object to get timezone string
		DateTimeFormat dftz = DateTimeFormat.getFormat("z");
		// The zone text is read and the part after '+' or from '-' is taken: text ending '+02:00'
		// gives hour 2, minute 0, and text ending '-05:30' keeps the sign, giving hour -5, minute
		// -30.
		String timeZone = dftz.format(utc);

		// get time zone offset and sign (+/-)
		String offset = "0";
		if(timeZone.indexOf("+") != -1){
			offset = timeZone.substring( timeZone.indexOf("+")+1, timeZone.length());
		}
		else if(timeZone.indexOf("-") != -1){
			offset = timeZone.substring( timeZone.indexOf("-"), timeZone.length());
		}

		// get time zone hour and timezone minute
		String offsetHour = "0";
		String offsetMinute = "0";
		if(offset.indexOf(":") != -1){
			offsetHour = offset.substring(0, offset.indexOf(":"));
			// The minute part gets the hour's sign so both shifts go the same direction.
			offsetMinute = (offset.startsWith("-") ? "-" : "") + offset.substring(offset.indexOf(":") + 1, offset.length());
		}
		else{
			offsetHour = offset;
		}

		// create new date and add timezone
		Date date = new Date(utc.getTime());
		date.setYear(utc.getYear());
		date.setMonth(utc.getMonth());
		date.setDate(utc.getDate());
		// Hours and minutes out of range roll over through Date's setters, so 23 plus 2 hours
		// becomes 1 on the next day.
		date.setHours(utc.getHours() + new Integer(offsetHour).intValue());
		date.setMinutes(utc.getMinutes() + new Integer(offsetMinute).intValue());
		date.setSeconds(utc.getSeconds());
		return date;
	}
	
	/*
	 * Parse
	 */
	/*
	 * HL7 datetime format: 
	 * YYYYMMDDHHMMSS[.uuuu][+/-ZZZZ]
	 */

	public static Date parseDateString(String date){
		if(date == null || date.length() == 0){
			return null;
		}

		// The pattern comes from the full length, so input longer than 14 characters, such as one
		// with fraction and zone, uses the seconds pattern and is then cut to its first 14
		// characters.
		DateTimeFormat dateFormater = DateTimeFormat.getFormat(getDateTimeParseFormat(date));

		if(date.length() > 14){
			date = date.substring(0, 14);
		}
		return dateFormater.parse(date);
	}

	public static String parseDateTime(String date){
		if(date == null || date.length() == 0){
			return null;
		}

		DateTimeFormat parseFormater = 	DateTimeFormat.getFormat(getDateTimeParseFormat(date));
		DateTimeFormat printFormater = 	getDateTimePrintFormat(date);

		if(date.length() > 14){
			date = date.substring(0, 14);
		}
		// A 12-character input parses as yyyyMMddHHmm and prints with the date pattern plus '
		// HH:mm'.
		return printFormater.format(parseFormater.parse(date));
	}

	public static String parseDate(String date){
		if(date == null || date.length() == 0){
			return null;
		}

		DateTimeFormat parseFormater = 	DateTimeFormat.getFormat(getDateTimeParseFormat(date));
		DateTimeFormat printFormater = 	getDatePrintFormat(date);

		if(date.length() > 14){
			date = date.substring(0, 14);
		}
		return printFormater.format(parseFormater.parse(date));
	}

	/*
		 * 
		YYYY
		YYYYMM
		YYYYMMDD
		YYYYMMDDHH
		YYYYMMDDHHMM
		YYYYMMDDHHMMSS
		YYYYMMDDHHMMSS.S
		YYYYMMDDHHMMSS.SS
		YYYYMMDDHHMMSS.SSSS
		YYYYMMDDHHMMSS.SSSSSS±ZZZZ
		  
		 */
	private static String getDateTimeParseFormat(String date_time){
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

		// Unlisted lengths, including odd ones, use the seconds pattern.
		default:
			return "yyyyMMddHHmmss";
		}
	}
	private static DateTimeFormat getDateTimePrintFormat(String date_time){
		switch (date_time.length()) {
		case 4:
			return getDatePrintFormat(date_time);	
		case 6:
			return getDatePrintFormat(date_time);
		case 8:
			return getDatePrintFormat(date_time);	
		case 10:
			return DateTimeFormat.getFormat(FormsDateFormater.getDateFormater().getPattern() + " HH");
		case 12:
			return DateTimeFormat.getFormat(FormsDateFormater.getDateFormater().getPattern() + " HH:mm");
		case 14:
			// Full timestamps print with the configured shared formatter.
			return dateFormater;

		default:
			return dateFormater;
		}
	}

	private static DateTimeFormat getDatePrintFormat(String date_time){
		switch (date_time.length()) {
		case 4:
			return DateTimeFormat.getFormat("yyyy");
		case 6:
			return DateTimeFormat.getFormat("yyyy.MM");
		case 8:
			return FormsDateFormater.getDateFormater();

		default:
			return FormsDateFormater.getDateFormater();
		}
	}
}
