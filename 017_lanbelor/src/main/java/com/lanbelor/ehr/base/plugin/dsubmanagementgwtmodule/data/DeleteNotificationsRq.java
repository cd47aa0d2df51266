package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import java.util.List;

/**
 * Request to delete the notifications with the given ids (EhrRS_DsubManagementGwtModule.deleteNotifications).
 */
public class DeleteNotificationsRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<String> ids;

	public DeleteNotificationsRq()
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
