package com.lanbelor.translog.query.obj;

/**
 * @name				STLOverviewRq
 * @description			queries the logs matching a statement (see STLFilterRq), newest first; resetPage starts
 * 						the paging of the searcher state again
 */
public class STLOverviewRq extends STLFilterRq
{
	private static final long serialVersionUID = 1L;

	protected boolean resetPage = false;

	public STLOverviewRq()
	{
	}

	/**
	 * @description			the dates as the client sends them (see STLFilterRq.parseDate)
	 */
	public STLOverviewRq(String statement, String dateFrom, String dateTo, String searcherStateID, boolean refreshSearcher,
			boolean resetPage, int maxResults)
	{
		this.statement = statement;
		this.dateFrom = parseDate(dateFrom);
		this.dateTo = parseDate(dateTo);
		this.searcherStateID = searcherStateID;
		this.refreshSearcher = refreshSearcher;
		this.resetPage = resetPage;
		this.maxResults = maxResults;
	}

	public boolean isResetPage()
	{
		return this.resetPage;
	}
}
