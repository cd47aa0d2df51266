/*
 * Serializable request without fields; the plugin ignores it and calls the handler's
 * querySubscriptions without arguments.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of all DSUB subscriptions (EhrRS_DsubManagementGwtModule.querySubscriptions).
 */
public class QuerySubscriptionsRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	public QuerySubscriptionsRq()
	{
	}
}
