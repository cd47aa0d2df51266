/*
 * Declares the synchronous GWT RPC contract of the DSUB management screen and a helper that hands
 * out the client proxy. There are eight operations, and each takes one request object and returns
 * one response object. Browser code never calls this interface directly: GWT.create builds a proxy
 * that implements the Async interface. On the server, EhrRS_DsubManagementGwtModuleImpl implements
 * this interface.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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

/**
 * The RPC service of the DSUB management plug-in: overview, subscriptions and notifications, and
 * the retry and deletion of notifications. The path is resolved against the GWT module base URL,
 * so the server servlet must be mapped under this same name.
 */
@RemoteServiceRelativePath("EhrRS_DsubManagementGwtModule")
public interface EhrRS_DsubManagementGwtModule extends RemoteService {

	/**
	 * No method declares a checked exception, so any server-side failure reaches the browser only
	 * as a failed call. Every request and response type must stay serializable for GWT RPC.
	 */
	public QueryOverviewRsp queryOverview(QueryOverviewRq request);
	public QuerySubscriptionsRsp querySubscriptions(QuerySubscriptionsRq request);
	public QueryNotificationsRsp queryNotifications(QueryNotificationsRq request);
	public QueryNotificationsForStatusRsp queryNotificationsForStatus(QueryNotificationsForStatusRq request);
	public RetryNotificationsRsp retryNotifications(RetryNotificationsRq request);
	public DeleteNotificationsRsp deleteNotifications(DeleteNotificationsRq request);
	public GetAdhocQueryRsp getAdhocQuery(GetAdhocQueryRq request);
	public GetNotificationDataRsp getNotificationData(GetNotificationDataRq request);

	public static class Util {

		/**
		 * Created on first use and kept for the page's lifetime. Client code runs on the browser's
		 * single thread, so no lock guards the null check.
		 */
		private static EhrRS_DsubManagementGwtModuleAsync instance;

		public static EhrRS_DsubManagementGwtModuleAsync getInstance() {

			// Lazily creates one shared proxy; later calls reuse it.
			if (instance == null) {
				// GWT.create on the synchronous interface yields the generated proxy, and the cast
				// to the Async type depends on that. The GWT compiler rejects the pair if the
				// Async interface stops mirroring this one.
				instance = (EhrRS_DsubManagementGwtModuleAsync) GWT.create(EhrRS_DsubManagementGwtModule.class);
			}

			// Every caller gets the same proxy instance.
			return instance;
		}
	}
}
