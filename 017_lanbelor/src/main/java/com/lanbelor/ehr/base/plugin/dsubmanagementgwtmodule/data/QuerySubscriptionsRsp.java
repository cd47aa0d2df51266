/*
 * Serializable carrier of the IhesubsDto list from the handler's querySubscriptions, kept as the
 * same list object; the no-argument constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import java.util.List;
import com.lanbelor.xds.dsub.dto.IhesubsDto;

/**
 * The DSUB subscriptions (EhrRS_DsubManagementGwtModule.querySubscriptions).
 */
public class QuerySubscriptionsRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<IhesubsDto> subscriptions;

	public QuerySubscriptionsRsp()
	{
	}

	public QuerySubscriptionsRsp(List<IhesubsDto> subscriptions)
	{
		this.subscriptions = subscriptions;
	}

	public List<IhesubsDto> getSubscriptions()
	{
		return subscriptions;
	}
}
