package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of the notifications of one subscription, or of all notifications when the subscription id is null (EhrRS_DsubManagementGwtModule.queryNotifications).
 */
public class QueryNotificationsRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String subscriptionId;

	public QueryNotificationsRq()
	{
	}

	public String getSubscriptionId()
	{
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}
}
