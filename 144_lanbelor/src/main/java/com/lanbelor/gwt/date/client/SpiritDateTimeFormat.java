package com.lanbelor.gwt.date.client;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * {@link DateTimeFormat} for any pattern, in the current locale.
 */
public class SpiritDateTimeFormat extends DateTimeFormat
{
	protected SpiritDateTimeFormat(String pattern)
	{
		super(pattern);
	}

	/**
	 * Gives a format for the pattern, e.g. "yyyy-MM-dd'T'HH:mmZZZ".
	 */
	public static SpiritDateTimeFormat getFormat(String pattern)
	{
		return new SpiritDateTimeFormat(pattern);
	}
}
