/*
 * Serializable carrier of the notification list the handler returned for a subscription id. The
 * list is kept as the same object, not a copy, and the no-argument constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import java.util.List;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

/**
 * The DSUB notifications found (EhrRS_DsubManagementGwtModule.queryNotifications).
 */
public class QueryNotificationsRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<IhesubsorderDto> notifications;

	public QueryNotificationsRsp()
	{
	}

	public QueryNotificationsRsp(List<IhesubsorderDto> notifications)
	{
		this.notifications = notifications;
	}

	public List<IhesubsorderDto> getNotifications()
	{
		return notifications;
	}
}
