package com.lanbelor.gwt.date.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormatInfo;

import java.util.Date;

/**
 ******************************************************************************
 * UtilDateTimeFormatIso.java
 * 
 * Main object of this class: {@link UtilDateTimeFormatIso}.
 * 
 * Summary of this class (keywords):
 * {@link UtilDateTimeFormatIso} is a utility class handling dates and times in 
 * the format according to the XML Schema (compatible with ISO 8601).
 * 
 ******************************************************************************
 */
public class UtilDateTimeFormatIso
{	// -------------------------------------------------------------------------
	
	/** All variables and methods are 'null' safe. */	
	
	// -------------------------------------------------------------------------

	/**
	 * 'dd' 2 digit day in month
	 * 'MM' 2 digit month
	 * 'yyyy' 4 digit year
	 * 'HH' 2 digit hour in 24 hours
	 * 'mm' 2 digit minutes
	 * 'ZZZ' time zone offset
	 * 'E' abbreviation for: day-of-week
	 *  
	 */
	public static SpiritDateTimeFormat dateTimeFormatDateAndTimeISO = SpiritDateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mmZZZ");
	public static SpiritDateTimeFormat dateTimeFormatDateAndTimeDisplay = SpiritDateTimeFormat.getFormat("dd.MM.yyyy HH:mm");
	public static SpiritDateTimeFormat dateTimeFormatDateAndTimeDisplayDayOfWeek = SpiritDateTimeFormat.getFormat("E dd.MM.yyyy HH:mm");
	
	/**
	 * 'c' - day of the week as number (Sunday = 0).
     */
	public static SpiritDateTimeFormat dateTimeFormatDayOfWeekIndex = SpiritDateTimeFormat.getFormat("c");

	// -------------------------------------------------------------------------
	
	public static Date parseDateString (String dateStringToParse) {
		Date parsedDate = null;
		if(dateStringToParse != null && !dateStringToParse.isEmpty()) {
			try {
				parsedDate = dateTimeFormatDateAndTimeISO.parseStrict(dateStringToParse);
			} catch (IllegalArgumentException e) {
				GWT.log("Failed to parse date string '" + dateStringToParse + "'", e);
			}
		}
		return parsedDate;
	}
	
	public static String formatDateTime (Date dateToFormat) {
		String formattedDateString = null;
		if(dateToFormat != null) {
			formattedDateString = dateTimeFormatDateAndTimeISO.format(dateToFormat);
		}
		return formattedDateString;
	}
	
	public static String formatDateTimeWithDayOfWeekToDisplay (Date dateToFormat) {
		String formattedDateString = null;
		if(dateToFormat != null) {			
			formattedDateString = dateTimeFormatDateAndTimeDisplayDayOfWeek.format(dateToFormat);
		}
		return formattedDateString;
	}
	
	public static String formatDateStringToDateTimeWithDayOfWeekToDisplayString (String dateStringToFormat) {
		String formattedDateString = null;
		Date parsedDate = parseDateString(dateStringToFormat);
		if(parsedDate != null) {
			formattedDateString = dateTimeFormatDateAndTimeDisplayDayOfWeek.format(parsedDate);
		}
		return formattedDateString;
	}
	
	public static String formatDateTimeToDisplay (Date dateToFormat) {
		String formattedDateString = null;
		if(dateToFormat != null) {			
			formattedDateString = dateTimeFormatDateAndTimeDisplay.format(dateToFormat);
		}
		return formattedDateString;
	}

	public static String formatDateStringToDateDisplayString (String dateStringToFormat) {
		String formattedDateString = null;
		Date parsedDate = parseDateString(dateStringToFormat);
		if(parsedDate != null) {
			formattedDateString = dateTimeFormatDateAndTimeDisplay.format(parsedDate);
		}
		return formattedDateString;
	}

	/**
	 * @return The full name of the day of the week in the given language. 
	 * @see e.g.:  DateTimeFormatInfo.weekdaysFull()
	 */
	public static String getDayOfWeek (Date date, String languageCode) {
		return getDayOfWeek(date, languageCode, WeekdayDisplayType.FULL);
	}
	
	/**
	 * In case no language code is available just get the default language.
	 */
	public static String getDayOfWeek (Date date) {
		return getDayOfWeek(date, null, WeekdayDisplayType.FULL);
	}

	/**
	 * @return The short name of the day of the week in the given language. 
	 * @see e.g.:  DateTimeFormatInfo.weekdaysShort()
	 */
	public static String getDayOfWeekShort (Date date, String languageCode) {
		String dayOfWeek = getDayOfWeek(date, languageCode, WeekdayDisplayType.SHORT);
		return dayOfWeek;
	}

	/**
	 * In case no language code is available just get the default language.
	 */
	public static String getDayOfWeekShort (Date date) {
		return getDayOfWeek(date, null, WeekdayDisplayType.SHORT);
	}

	/**
	 * @return The narrow name of the day of the week in the given language. 
	 * @see e.g.:  DateTimeFormatInfo.weekdaysNarrow()
	 */
	public static String getDayOfWeekNarrow (Date date, String languageCode) {
		return getDayOfWeek(date, languageCode, WeekdayDisplayType.NARROW);
	}
	
	/**
	 * In case no language code is available just get the default language.
	 */
	public static String getDayOfWeekNarrow (Date date) {
		return getDayOfWeek(date, null, WeekdayDisplayType.NARROW);
	}
	
	public static String getDayOfWeek (Date date, String languageCode, WeekdayDisplayType weekdayDisplayType) {
		String stringToReturn = null;
		
		if (date != null) {
			stringToReturn = getDayOfWeek(dateTimeFormatDayOfWeekIndex.format(date), languageCode, weekdayDisplayType);
		}
		return stringToReturn;
	}

	/**
	 * 
	 * @param dayOfWeekIndexString The index (0 to 6, Sunday = 0) of the day of the week as given by GWT. 
	 * @return The name of the day of the week (like Friday) in the given or current language.
	 */
	protected static String getDayOfWeek (String dayOfWeekIndexString, String languageCode, WeekdayDisplayType weekdayDisplayType) {

		String dayOfWeek = "";
		if (dayOfWeekIndexString != null && ! dayOfWeekIndexString.isEmpty()) {

			int indexDayOfWeek = Integer.parseInt(dayOfWeekIndexString);

			if (indexDayOfWeek > -1 && indexDayOfWeek < 7) {
				
				DateTimeFormatInfo dateTimeFormatInfo = null;
				if (languageCode != null && !languageCode.isEmpty()) {
					dateTimeFormatInfo = DateTimeFormatInfoMap.getTimeFormatInfoForLanguageCode(languageCode);
				} else {
					dateTimeFormatInfo = DateTimeFormatInfoMap.getCurrentTimeFormatInfo();
				}
				
				if (dateTimeFormatInfo != null) {
					dayOfWeek = getDayOfWeek(dateTimeFormatInfo, indexDayOfWeek, weekdayDisplayType);
				}
			}
		}

		return dayOfWeek;
	}

	/**
	 * @param dateTimeFormatInfo Only this method can access the dateTimeFormatInfo.
	 * @param indexDayOfWeek
	 * @return The name of the day of the week.
	 */
	protected static String getDayOfWeek (DateTimeFormatInfo dateTimeFormatInfo, int indexDayOfWeek, WeekdayDisplayType weekdayDisplayType) {

		String dayOfWeek = "";

		if (indexDayOfWeek > -1 && indexDayOfWeek < 7 && dateTimeFormatInfo != null) {

			String[] weekdays = null;
			if(weekdayDisplayType != null) {
				switch (weekdayDisplayType) {
				case FULL:
					weekdays = dateTimeFormatInfo.weekdaysFull();
					break;
				case SHORT:
					weekdays = dateTimeFormatInfo.weekdaysShort();
					break;
				case NARROW:
					weekdays = dateTimeFormatInfo.weekdaysNarrow();
					break;
				}
			} else {
				// without a display type the short names are used
				weekdays = dateTimeFormatInfo.weekdaysShort();
			}
			if (weekdays != null && weekdays.length > 0) {
				dayOfWeek = weekdays[indexDayOfWeek];
			}
		}

		return dayOfWeek;

	}
	
    /**
     * Enumeration of the formats in which the weekday may be shown.
     */
    public static enum WeekdayDisplayType {
    	/** e.g. "Monday", "Tuesday" */
		FULL,
		/** e.g. "Mon", "Tue" */
		SHORT, 
		/** e.g. "M", "T" */
		NARROW
	}

}
