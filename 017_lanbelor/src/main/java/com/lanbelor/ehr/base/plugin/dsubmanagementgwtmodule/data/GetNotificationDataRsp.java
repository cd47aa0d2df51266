/*
 * Serializable carrier of a notification's data, the text the handler returned for
 * /notifications/{id}; the no-argument constructor leaves it null.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

import java.io.Serializable;

/**
 * The data of a notification (EhrRS_DsubManagementGwtModule.getNotificationData).
 */
public class GetNotificationDataRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String notificationData;

	public GetNotificationDataRsp()
	{
	}

	public GetNotificationDataRsp(String notificationData)
	{
		this.notificationData = notificationData;
	}

	public String getNotificationData()
	{
		return notificationData;
	}
}
