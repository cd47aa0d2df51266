package com.lanbelor.translog.query.obj;

import java.util.Date;

/**
 * @name				STLFilterRq
 * @description			a query of the logs that match a statement (clauses "FIELD:value" joined by AND, a clause
 * 						"(FIELD:a OR FIELD:b)" for alternatives, a bare word for a value of any field; empty or "*":
 * 						all logs) and were created between dateFrom and dateTo (null: open), at most maxResults logs
 * 						(0: no limit); refreshSearcher asks the server to read the index again
 */
public abstract class STLFilterRq extends STLBaseRq
{
	private static final long serialVersionUID = 1L;

	protected String statement = null;
	protected Date dateFrom = null;
	protected Date dateTo = null;
	protected boolean refreshSearcher = false;
	protected int maxResults = 0;

	public String getStatement()
	{
		return this.statement;
	}

	public Date getDateFrom()
	{
		return this.dateFrom;
	}

	public Date getDateTo()
	{
		return this.dateTo;
	}

	public int getMaxResults()
	{
		return this.maxResults;
	}

	/**
	 * @name				parseDate
	 * @description			a date of the client, local time as digits yyyyMMddHHmm, seconds and milliseconds
	 * 						(ssSSS) may follow; null or empty: none
	 */
	@SuppressWarnings("deprecation")
	protected static Date parseDate(String date)
	{
		if (date == null || date.isEmpty())
			return null;
		if (!date.matches("\\d{12}(\\d{2}(\\d{3})?)?"))
			throw new IllegalArgumentException("date not as yyyyMMddHHmm[ss[SSS]]: " + date);
		Date parsed = new Date(Integer.parseInt(date.substring(0, 4)) - 1900, Integer.parseInt(date.substring(4, 6)) - 1,
				Integer.parseInt(date.substring(6, 8)), Integer.parseInt(date.substring(8, 10)), Integer.parseInt(date.substring(10, 12)),
				date.length() > 12 ? Integer.parseInt(date.substring(12, 14)) : 0);
		return new Date(parsed.getTime() + (date.length() > 14 ? Integer.parseInt(date.substring(14, 17)) : 0));
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[statement= " + this.statement + ", " + this.dateFrom + " - " + this.dateTo
				+ ", maxResults= " + this.maxResults + ", segments= " + this.segments + "]";
	}
}
