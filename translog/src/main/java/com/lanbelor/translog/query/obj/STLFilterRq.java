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

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[statement= " + this.statement + ", " + this.dateFrom + " - " + this.dateTo
				+ ", maxResults= " + this.maxResults + ", segments= " + this.segments + "]";
	}
}
