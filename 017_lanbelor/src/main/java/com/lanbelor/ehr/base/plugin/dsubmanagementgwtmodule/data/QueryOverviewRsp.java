/*
 * Serializable carrier of the single DsubOverviewDto that the handler's queryOverview returned,
 * stored as given; it stays null after the no-argument constructor.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;

/**
 * The DSUB overview: the totals of subscriptions and notifications (EhrRS_DsubManagementGwtModule.queryOverview).
 */
public class QueryOverviewRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected DsubOverviewDto overview;

	public QueryOverviewRsp()
	{
	}

	public QueryOverviewRsp(DsubOverviewDto overview)
	{
		this.overview = overview;
	}

	public DsubOverviewDto getOverview()
	{
		return overview;
	}
}
