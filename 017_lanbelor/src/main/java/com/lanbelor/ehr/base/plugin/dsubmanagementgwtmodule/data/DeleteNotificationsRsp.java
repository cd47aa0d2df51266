/*
 * Empty, serializable answer of deleteNotifications; receiving it without an exception means the
 * call completed.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Answer of EhrRS_DsubManagementGwtModule.deleteNotifications.
 */
public class DeleteNotificationsRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	public DeleteNotificationsRsp()
	{
	}
}
