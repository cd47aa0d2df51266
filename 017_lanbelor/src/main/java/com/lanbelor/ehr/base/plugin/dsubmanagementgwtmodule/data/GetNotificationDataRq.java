/*
 * Serializable request holding one notification id, set only through the constructor. The plugin
 * appends the id to /notifications/ to fetch the data, so id 7 gives /notifications/7.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * Request of the data of one notification (EhrRS_DsubManagementGwtModule.getNotificationData).
 */
public class GetNotificationDataRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String notificationId;

	public GetNotificationDataRq()
	{
	}

	public GetNotificationDataRq(String notificationId)
	{
		this.notificationId = notificationId;
	}

	public String getNotificationId()
	{
		return notificationId;
	}
}
