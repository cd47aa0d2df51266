/*
 * Serializable request holding one subscription id, set only through the constructor. The plugin
 * builds /subscriptions/{id}/query from it, so a null id becomes the text null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of the ad-hoc query of one subscription (EhrRS_DsubManagementGwtModule.getAdhocQuery).
 */
public class GetAdhocQueryRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String subscriptionId;

	public GetAdhocQueryRq()
	{
	}

	public GetAdhocQueryRq(String subscriptionId)
	{
		this.subscriptionId = subscriptionId;
	}

	public String getSubscriptionId()
	{
		return subscriptionId;
	}
}
