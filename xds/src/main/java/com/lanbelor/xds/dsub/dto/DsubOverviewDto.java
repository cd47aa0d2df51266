/*
 * Holds the totals of DSUB subscriptions and notifications as a serializable bean, with a
 * no-argument constructor and one getter and one setter per count. It has no logic or checks.
 */
package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

/**
 * The totals of the DSUB subscriptions and notifications, overall and by notification status.
 */
public class DsubOverviewDto implements Serializable
{
	/**
	 * A fixed serial version keeps serialized instances readable while the set of fields stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private int totalSubscriptions;
	private int totalNotifications;
	/**
	 * The open, retrying and failed counts are set separately from totalNotifications, and nothing
	 * here checks that they add up to it.
	 */
	private int totalNotificationsOpen;
	private int totalNotificationsRetrying;
	private int totalNotificationsFailed;

	/**
	 * Every count starts at 0, the Java default for int fields, until its setter is called.
	 */
	public DsubOverviewDto()
	{
	}

	public int getTotalSubscriptions()
	{
		return totalSubscriptions;
	}

	public void setTotalSubscriptions(int totalSubscriptions)
	{
		this.totalSubscriptions = totalSubscriptions;
	}

	public int getTotalNotifications()
	{
		return totalNotifications;
	}

	public void setTotalNotifications(int totalNotifications)
	{
		this.totalNotifications = totalNotifications;
	}

	public int getTotalNotificationsOpen()
	{
		return totalNotificationsOpen;
	}

	public void setTotalNotificationsOpen(int totalNotificationsOpen)
	{
		this.totalNotificationsOpen = totalNotificationsOpen;
	}

	public int getTotalNotificationsRetrying()
	{
		return totalNotificationsRetrying;
	}

	public void setTotalNotificationsRetrying(int totalNotificationsRetrying)
	{
		this.totalNotificationsRetrying = totalNotificationsRetrying;
	}

	public int getTotalNotificationsFailed()
	{
		return totalNotificationsFailed;
	}

	public void setTotalNotificationsFailed(int totalNotificationsFailed)
	{
		this.totalNotificationsFailed = totalNotificationsFailed;
	}
}
