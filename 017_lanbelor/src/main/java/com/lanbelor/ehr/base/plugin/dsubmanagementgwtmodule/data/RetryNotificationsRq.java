package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import java.util.List;

/**
 * Request to deliver the notifications with the given ids again (EhrRS_DsubManagementGwtModule.retryNotifications).
 */
public class RetryNotificationsRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<String> ids;

	public RetryNotificationsRq()
	{
	}

	public List<String> getIds()
	{
		return ids;
	}

	public void setIds(List<String> ids)
	{
		this.ids = ids;
	}
}
