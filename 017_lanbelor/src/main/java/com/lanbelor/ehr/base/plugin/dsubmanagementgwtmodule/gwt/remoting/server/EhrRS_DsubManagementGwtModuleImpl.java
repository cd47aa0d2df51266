/*
 * Serves the DSUB management RPC by passing each request unchanged to the DSUB management plugin
 * found in the caller's EHR session. All eight methods go through the private call helper. The
 * helper fetches the plugin afresh for each request and rewraps the plugin's checked EhrException
 * as an unchecked IllegalStateException.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.DsubManagementGwtModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.DsubManagementGwtModuleEBPCreator;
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
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.gwt.remoting.client.EhrRS_DsubManagementGwtModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The RPC service of the DSUB management screen: each call goes to the session's DSUB management plugin. The service
 * declares no exceptions, so a failure of the plugin goes to the screen as the call's failure.
 */
public class EhrRS_DsubManagementGwtModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_DsubManagementGwtModule {

	private static final long serialVersionUID = 1L;

	/**
	 * A lambda of this type may throw the checked EhrException, which the standard functional
	 * interfaces do not allow. This is what lets each RPC method stay a one-line lambda.
	 */
	private interface Call<T> {
		T on(DsubManagementGwtModuleEBPAccess plugin) throws EhrException;
	}

	/**
	 * Nothing is held in a field between calls. One servlet instance serves every request, so the
	 * plugin is looked up through getEhrSession on each call.
	 */
	private <T> T call(Call<T> call) {
		try {
			// The cast expects the object registered under PLUGIN_NAME to be a
			// DsubManagementGwtModuleEBPAccess. Any other object gives a ClassCastException, which
			// is not caught here.
			return call.on((DsubManagementGwtModuleEBPAccess) getEhrSession().getPluginAccess(DsubManagementGwtModuleEBPCreator.PLUGIN_NAME));
		} catch (EhrException e) {
			// Keeps the message and the cause. Only EhrException is converted; other runtime
			// exceptions pass through unchanged. In the end-to-end test, such a failure surfaces
			// as an RpcException.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public QueryOverviewRsp queryOverview(QueryOverviewRq request) {
		// The request object is handed on untouched; no checks are made at this layer.
		return call(p -> p.queryOverview(request));
	}

	@Override
	public QuerySubscriptionsRsp querySubscriptions(QuerySubscriptionsRq request) {
		return call(p -> p.querySubscriptions(request));
	}

	@Override
	public QueryNotificationsRsp queryNotifications(QueryNotificationsRq request) {
		return call(p -> p.queryNotifications(request));
	}

	@Override
	public QueryNotificationsForStatusRsp queryNotificationsForStatus(QueryNotificationsForStatusRq request) {
		return call(p -> p.queryNotificationsForStatus(request));
	}

	@Override
	public RetryNotificationsRsp retryNotifications(RetryNotificationsRq request) {
		return call(p -> p.retryNotifications(request));
	}

	@Override
	public DeleteNotificationsRsp deleteNotifications(DeleteNotificationsRq request) {
		return call(p -> p.deleteNotifications(request));
	}

	@Override
	public GetAdhocQueryRsp getAdhocQuery(GetAdhocQueryRq request) {
		return call(p -> p.getAdhocQuery(request));
	}

	@Override
	public GetNotificationDataRsp getNotificationData(GetNotificationDataRq request) {
		return call(p -> p.getNotificationData(request));
	}
}
