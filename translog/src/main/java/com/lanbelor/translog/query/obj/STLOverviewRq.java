package com.lanbelor.translog.query.obj;

import java.util.Date;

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

	public STLOverviewRq(String statement, Date dateFrom, Date dateTo, String searcherStateID, boolean refreshSearcher,
			boolean resetPage, int maxResults)
	{
		this.statement = statement;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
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
