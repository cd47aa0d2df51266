package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of the DSUB overview (EhrRS_DsubManagementGwtModule.queryOverview).
 */
public class QueryOverviewRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	public QueryOverviewRq()
	{
	}
}
