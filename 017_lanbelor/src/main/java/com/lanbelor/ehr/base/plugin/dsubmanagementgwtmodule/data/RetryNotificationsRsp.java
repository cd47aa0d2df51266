/*
 * Empty reply to a notification retry; it carries no fields, so success is simply the call
 * completing.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Answer of EhrRS_DsubManagementGwtModule.retryNotifications.
 */
public class RetryNotificationsRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	public RetryNotificationsRsp()
	{
	}
}
