/*
 * Formats and parses client-side dates with one shared dd.MM.yyyy format. It also hands out
 * DateTimeFormat objects for other patterns from a static map, so each pattern is built once. The
 * String overload of formatDate parses its input and formats it again. Any exception while
 * formatting is printed and turned into null.
 */
package com.lanbelor.gwt.gui.client.widget.date;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;
import java.util.HashMap;

public class DateFormater {
	
	protected static DateTimeFormat dateFormater = DateTimeFormat.getFormat("dd.MM.yyyy");
	
	/**
	 * Keyed by pattern text; nothing in this class removes entries, so the map grows by one for
	 * each distinct pattern requested.
	 */
	private static HashMap<String, DateTimeFormat> cachedDateFormatter = new HashMap<String, DateTimeFormat>(10); 
	
	public static DateTimeFormat getDateFormater() {
		
		return dateFormater;
	}
	
	public static String formatDate(Date date) {	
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
	
	public static String formatDate(String date) {	
		try
		{		
			if (date != null)
				return formatDate(parseDate(date));
			else
				return null;
		}
		catch (Exception e)
		{	
			e.printStackTrace();			
			return null;
		}
	}
	
	public static Date parseDate(String date) {
		
		// Null or empty text yields null instead of reaching parse; other text that does not fit
		// dd.MM.yyyy is left to DateTimeFormat.parse.
		if ((date == null) || (date.length() == 0)) return null;
	    
		return dateFormater.parse(date);
	}
	
	/**
	 * Parsed den String date mit dem gegebenen datePathern
	 * @param date
	 * @param datePattern
	 * @return
	 */
		
	public static Date parseDate(String date, String datePattern) {
		
		if ((date == null) || (date.length() == 0)) return null;
	    
		DateTimeFormat dateFormater = getDateTimeFormatForPattern(datePattern);
		return dateFormater.parse(date);
	}
	
	/**
	 * Liefert ein DateTimeFormat für das Pattern
	 * @param pattern
	 * @return
	 */
	public static DateTimeFormat getDateTimeFormatForPattern(String pattern)
	{
		// On a miss the format is built and stored, so later calls with the same pattern get the
		// same instance back.
		DateTimeFormat dateTimeFormat = cachedDateFormatter.get(pattern);
		if (dateTimeFormat == null)
		{
			dateTimeFormat = DateTimeFormat.getFormat(pattern);
			cachedDateFormatter.put(pattern, dateTimeFormat);
		}
		
		return dateTimeFormat;
	}
}
