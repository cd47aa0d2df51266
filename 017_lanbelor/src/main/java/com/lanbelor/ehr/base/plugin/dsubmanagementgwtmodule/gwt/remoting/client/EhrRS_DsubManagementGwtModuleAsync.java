/*
 * Declares the browser-side form of the DSUB management calls. Each method sends its request and
 * returns at once, then delivers the response or the failure later through the AsyncCallback.
 * Instances come from EhrRS_DsubManagementGwtModule.Util.getInstance, which casts the proxy GWT
 * generates.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
 * Async twin of EhrRS_DsubManagementGwtModule: method names and parameter types must match it, and
 * results arrive through the callback.
 */
public interface EhrRS_DsubManagementGwtModuleAsync {

	/**
	 * Code after the call runs before the callback, so anything that needs the overview must live
	 * inside onSuccess.
	 */
	public void queryOverview(QueryOverviewRq request, AsyncCallback<QueryOverviewRsp> callback);
	public void querySubscriptions(QuerySubscriptionsRq request, AsyncCallback<QuerySubscriptionsRsp> callback);
	public void queryNotifications(QueryNotificationsRq request, AsyncCallback<QueryNotificationsRsp> callback);
	public void queryNotificationsForStatus(QueryNotificationsForStatusRq request, AsyncCallback<QueryNotificationsForStatusRsp> callback);
	/**
	 * onSuccess receives a RetryNotificationsRsp, which has no fields. A failure inside the server
	 * plugin arrives through onFailure.
	 */
	public void retryNotifications(RetryNotificationsRq request, AsyncCallback<RetryNotificationsRsp> callback);
	/**
	 * The delete request carries ids in the same way as the retry request; the server test reuses
	 * the retry's id list for it.
	 */
	public void deleteNotifications(DeleteNotificationsRq request, AsyncCallback<DeleteNotificationsRsp> callback);
	public void getAdhocQuery(GetAdhocQueryRq request, AsyncCallback<GetAdhocQueryRsp> callback);
	public void getNotificationData(GetNotificationDataRq request, AsyncCallback<GetNotificationDataRsp> callback);
}
