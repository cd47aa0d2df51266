package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data;

/**
 * The status of a DSUB notification: open (not yet failed), retrying (failed, to be delivered
 * again) or failed (failed too often).
 */
public enum DsubNotificationStatus
{
	OPEN,
	RETRYING,
	FAILED
}
