package com.lanbelor.gwt.date.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

/**
 ******************************************************************************
 * UtilDate.java
 * 
 * Main object of this class: {@link UtilDate}.
 * 
 * Summary of this class (keywords):
 * {@link UtilDate} is a utility class handling some calculations of a given date.
 * 
 ******************************************************************************
 */
public class UtilDate
{	// -------------------------------------------------------------------------
	
	/** minutes of a day
	 * 60(minutes) * 24(hours) = 1440 minutes/day  
	 */
	public static final Double MINUTES_PER_DAY = 60.0 * 24.0;		
	
	// -------------------------------------------------------------------------

	public static final DateTimeFormat DATE_TIME_FORMAT_DAY_OF_WEEK_NUMBER = DateTimeFormat.getFormat("c");
	
	// -------------------------------------------------------------------------

	public static int getDayOfWeek(Date date) {
		int dayOfWeekNumberValue = -1;
		if (date != null) {
			try {
				// The following returns the day of the week as number
				String dayOfWeekNumberString = DATE_TIME_FORMAT_DAY_OF_WEEK_NUMBER.format(date); // number -> like 5 stands for Friday
				if (dayOfWeekNumberString != null && !dayOfWeekNumberString.trim().isEmpty()) {
					dayOfWeekNumberValue = Integer.parseInt(dayOfWeekNumberString);
				}
			} catch (Exception e) {
				GWT.log("Failed to extract the day of week from date '" + date + "'");
			}
		}
		return dayOfWeekNumberValue;
	}

	/**
	 * Sunday, which the "c" pattern gives as 0, becomes 7.
	 *        
	 * So in ISO 8601:
	 *                         Monday = 1
	 *                           ...
	 *                         Friday = 5
	 *                         Sunday = 7   
	 * 
	 * @param date The date of which the day of the week is to be found. Can be null.
	 * @return The number of the day of the week as specified by ISO 8601 or -1.
	 */
	public static int getDayOfWeekISO8601 (Date date) {
		int dayOfWeekNumberValue = getDayOfWeek(date);
		if(dayOfWeekNumberValue >= 0) {
			if(dayOfWeekNumberValue == 0) {
				dayOfWeekNumberValue = 7;
			}
		}
		return dayOfWeekNumberValue;
	}
	
	/**
	 * Returns the day of the week (0-6) and partially elapsed
	 * day (normalized to 1 day).
	 *  
	 * @param  date The date of which the day of the week and the elapsed 
	 *              portion is to be found. Can be null.
	 * @return The number of the day of the week and a portion of the 
	 *         partially elapsed day or -1.
	 */
	public static double getWeekdayWithElapsedPortion (Date date) {
		double dayOfWeekWithDayPortion = -1;
		if(date != null) {
			int dayOfWeek = getDayOfWeek(date);
			// only return if a valid day of week value has been used
			if (dayOfWeek >= 0) {
				int minutes = (date.getHours() * 60) +
							   date.getMinutes();
				dayOfWeekWithDayPortion = Double.valueOf(dayOfWeek) + (minutes / MINUTES_PER_DAY);
			}
		}
		return dayOfWeekWithDayPortion;
	}
	
	/**
	 * Returns the day of the week 1-7 (Sunday = 7) and partially 
	 * elapsed day (normalized to 1 day), as specified in 
	 * ISO 8601.
	 * 
	 * @param  date The date of which the day of the week and the elapsed 
	 *              portion is to be found. Can be null.
	 * @return The number of the day of the week and a portion of the 
	 *         partially elapsed day or -1.
	 */
	public static double getWeekdayWithElapsedPortionISO8601 (Date date) {
		double dayOfWeekWithDayPortion = getWeekdayWithElapsedPortion(date);
		if (dayOfWeekWithDayPortion >= 0 && dayOfWeekWithDayPortion < 1) {
			dayOfWeekWithDayPortion += 7;
		}
		return dayOfWeekWithDayPortion;
	}
	
	/**
	 * Returns the day of the week (0-6) and partially elapsed
	 * day (normalized to 1 day).
	 * The maximal length of a string-value is 4 characters: "0.00", 
	 * that means, there are 2 decimal places (see: getWeekdayWithElapsedPortionAsString(Date, int)) 
	 *  
	 * @param  date The date of which the day of the week and the elapsed 
	 *              portion is to be found. Can be null.
	 * @return The number of the day of the week and a portion of the 
	 *         partially elapsed day or -1.
	 */
	public static String getWeekdayWithElapsedPortionAsString (Date date) {
		return getWeekdayWithElapsedPortionAsString(date, -1);		
	}
	
	/**
	 * Returns the day of the week (0-6) and partially elapsed
	 * day (normalized to 1 day).
	 *  
	 * @param  date The date of which the day of the week and the elapsed 
	 *              portion is to be found. Can be null.
	 * @param  maxDecimalPlaces maximal allowed number of decimal places
	 * @return The number of the day of the week and a portion of the 
	 *         partially elapsed day or -1.
	 */
	public static String getWeekdayWithElapsedPortionAsString (Date date, int maxDecimalPlaces) {
		String dateOfWeekWithDayPortionString = "-1";
		double dateOfWeekWithDayPortion = getWeekdayWithElapsedPortion(date);
		
		if(dateOfWeekWithDayPortion >= 0) {
		
			// convert the value to a string
			dateOfWeekWithDayPortionString = String.valueOf(dateOfWeekWithDayPortion);
			
			// determine the maximal allowed string length, 
			// such that max. maxDecimalPlaces number are allowed
			int stringLength;
			if (maxDecimalPlaces > 0) {
				// one day minimum, then decimal-delimiter: "." 
				// + maxDecimalPlaces
				stringLength = 2 + maxDecimalPlaces;
			} else {
				// in case the number of maximum decimal places is unknown
				// keep with the length of e.g.: 0.99
				// one digit for the day, 
				// one digit as decimal delimiter ("."), 
				// two digits for the decimal places
				// to have a comparable length of the output value
				stringLength = 4;
			}
			
			// in case there are more decimal places as maxDecimalPlaces,
			// cut the end
			if (dateOfWeekWithDayPortionString.length() > stringLength) {
				dateOfWeekWithDayPortionString = dateOfWeekWithDayPortionString.substring(0, stringLength);
			}
		}
		return dateOfWeekWithDayPortionString;
	}
	
	/**
	 * @see getWeekdayWithElapsedPortionAsString(Date, int)
	 */
	public static String getWeekdayWithElapsedPortionAsStringISO8601 (Date date) {
		return getWeekdayWithElapsedPortionAsStringISO8601(date, -1);
	}
	
	/**
	 * @see getWeekdayWithElapsedPortionISO8601(Date date)
	 */
	public static String getWeekdayWithElapsedPortionAsStringISO8601 (Date date, int maxDecimalPlaces) {
		String weekdayWithElapsedPortion = getWeekdayWithElapsedPortionAsString(date, maxDecimalPlaces);
		if (weekdayWithElapsedPortion.startsWith("0")) {
			weekdayWithElapsedPortion = weekdayWithElapsedPortion.replaceFirst("0", "7");
		}
		return weekdayWithElapsedPortion;
	}
}
