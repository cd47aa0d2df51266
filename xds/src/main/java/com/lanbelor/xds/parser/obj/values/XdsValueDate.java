package com.lanbelor.xds.parser.obj.values;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A point in time given as an HL7 DTM in UTC (YYYY[MM[DD[hh[mm[ss]]]]]), for example a creation time
 * slot. The value is the date; the text form stays the text of the metadata.
 */
public class XdsValueDate extends XdsValue
{
	private final String text;
	private final Date value;

	public XdsValueDate(String text)
	{
		this.text = text;
		this.value = parse(text);
	}

	private static Date parse(String text)
	{
		if (text == null) return null;
		String t = text.trim();
		String pattern = "yyyyMMddHHmmss".substring(0, Math.min(t.length(), 14));
		if (t.length() < 4 || t.length() % 2 != 0) return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return f.parse(t.substring(0, pattern.length()));
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	@Override
	public Date value()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
