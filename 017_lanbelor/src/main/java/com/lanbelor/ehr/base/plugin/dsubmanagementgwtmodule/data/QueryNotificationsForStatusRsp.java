/*
 * Serializable carrier of the notification list the handler returned for one status. The list is
 * stored as the same object, so changes made through getNotifications affect it. The no-argument
 * constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;
import java.util.List;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

/**
 * The DSUB notifications with the status asked for (EhrRS_DsubManagementGwtModule.queryNotificationsForStatus).
 */
public class QueryNotificationsForStatusRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<IhesubsorderDto> notifications;

	public QueryNotificationsForStatusRsp()
	{
	}

	public QueryNotificationsForStatusRsp(List<IhesubsorderDto> notifications)
	{
		this.notifications = notifications;
	}

	public List<IhesubsorderDto> getNotifications()
	{
		return notifications;
	}
}
