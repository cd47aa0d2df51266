/*
 * Declares the eight calls the DSUB management plugin offers through a session's plugin access.
 * They cover an overview, the subscriptions, notifications by subscription or by status, the text
 * of a subscription's ad-hoc query and of a notification's data, and retrying or deleting
 * notifications by id. Each call takes a request object and returns a response object, and any of
 * them may throw EhrException.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DeleteNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DeleteNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetAdhocQueryRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.GetNotificationDataRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsForStatusRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryNotificationsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.RetryNotificationsRq;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.RetryNotificationsRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The DSUB management plugin: the overview, subscriptions and notifications of the DSUB broker, notifications
 * delivered again or deleted.
 */
public interface DsubManagementGwtModuleEBPAccess extends EhrBasePluginAccess {

	/**
	 * The request has no fields; DsubManagementGwtModuleEBP ignores it.
	 */
	QueryOverviewRsp queryOverview(QueryOverviewRq rq) throws EhrException;

	QuerySubscriptionsRsp querySubscriptions(QuerySubscriptionsRq rq) throws EhrException;

	/**
	 * Selects the notifications of the subscription id given in the request.
	 */
	QueryNotificationsRsp queryNotifications(QueryNotificationsRq rq) throws EhrException;

	QueryNotificationsForStatusRsp queryNotificationsForStatus(QueryNotificationsForStatusRq rq) throws EhrException;

	/**
	 * The ids come from the request's list; the response is empty, so completion without an
	 * exception is the only result.
	 */
	RetryNotificationsRsp retryNotifications(RetryNotificationsRq rq) throws EhrException;

	/**
	 * Works like retryNotifications, but with the delete action.
	 */
	DeleteNotificationsRsp deleteNotifications(DeleteNotificationsRq rq) throws EhrException;

	/**
	 * Returns the query text stored for the given subscription id.
	 */
	GetAdhocQueryRsp getAdhocQuery(GetAdhocQueryRq rq) throws EhrException;

	GetNotificationDataRsp getNotificationData(GetNotificationDataRq rq) throws EhrException;
}
