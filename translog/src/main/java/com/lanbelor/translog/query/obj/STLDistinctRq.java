package com.lanbelor.translog.query.obj;

/**
 * @name				STLDistinctRq
 * @description			queries the distinct values of fields (comma-separated keys) over the logs matching a
 * 						statement (see STLFilterRq), with the number of logs holding each
 */
public class STLDistinctRq extends STLFilterRq
{
	private static final long serialVersionUID = 1L;

	protected String[] fields = null;

	public STLDistinctRq()
	{
	}

	/**
	 * @description			the dates as the client sends them (see STLFilterRq.parseDate)
	 */
	public STLDistinctRq(String statement, String dateFrom, String dateTo, String searcherStateID, boolean refreshSearcher,
			int maxResults, String[] fields)
	{
		this.statement = statement;
		this.dateFrom = parseDate(dateFrom);
		this.dateTo = parseDate(dateTo);
		this.searcherStateID = searcherStateID;
		this.refreshSearcher = refreshSearcher;
		this.maxResults = maxResults;
		this.fields = fields;
	}

	public String[] getFields()
	{
		return this.fields;
	}
}
