/*
 * Serializable request carrying one DsubNotificationStatus: OPEN, RETRYING or FAILED. The plugin
 * passes it to the handler with a null subscription id, and a status left unset reaches the
 * handler as null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of all notifications with one status (EhrRS_DsubManagementGwtModule.queryNotificationsForStatus).
 */
public class QueryNotificationsForStatusRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected DsubNotificationStatus status;

	public QueryNotificationsForStatusRq()
	{
	}

	public DsubNotificationStatus getStatus()
	{
		return status;
	}

	public void setStatus(DsubNotificationStatus status)
	{
		this.status = status;
	}
}
