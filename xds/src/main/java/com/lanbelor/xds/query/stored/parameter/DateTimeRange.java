package com.lanbelor.xds.query.stored.parameter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time range parameter pair of a stored query (...TimeFrom, ...TimeTo); a null bound is not
 * sent.
 */
public class DateTimeRange implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date	from	= null;
	private Date	to		= null;

	public DateTimeRange(Date from, Date to)
	{
		this.from	= from;
		this.to		= to;
	}

	/**
	 * The lower bound as DTM (UTC, yyyyMMddHHmmss), null when open.
	 */
	public String getFrom()
	{
		return dtm(from);
	}

	/**
	 * The upper bound as DTM (UTC, yyyyMMddHHmmss), null when open.
	 */
	public String getTo()
	{
		return dtm(to);
	}

	private static String dtm(Date date)
	{
		if (date == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
