/*
 * Serves one session's DSUB management calls by passing each request to the plugin's
 * DsubManagementGwtModuleHandler, which is looked up by name again on every call, and wrapping the
 * handler's answer in the matching response class. The two notification queries pass either a
 * subscription id or a status and set the other to null. Retry and delete both go through
 * notifications with an action word. The ad-hoc query and the notification data are fetched as
 * text by a path built from the request's id.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.handler.DsubManagementGwtModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The DSUB management plugin; each call goes to its handler (its requests and responses are the screen's plain
 * serializable classes, so the calls are not run through a handler's executer).
 */
final class DsubManagementGwtModuleEBP extends EhrBasePlugin<DsubManagementGwtModuleEBPCfg> implements DsubManagementGwtModuleEBPAccess {

	/**
	 * Resolves the plugin configuration as a DsubManagementGwtModuleEBPCfg under EhrBaseService,
	 * COB only. It is static, so every session's instance shares this one binding.
	 */
	private final static COBCfg<DsubManagementGwtModuleEBPCfg> ebpCobCfg = new COBCfg<DsubManagementGwtModuleEBPCfg>(
			new COBIteratorFilterClass(DsubManagementGwtModuleEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			DsubManagementGwtModuleEBPCfg.class, null, false, "DsubManagementGwtModuleEBPCfg");

	/**
	 * Package-private, so instances are built from within this package, as
	 * DsubManagementGwtModuleEBPCreator does.
	 */
	DsubManagementGwtModuleEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
	}

	@Override
	public String getPluginName() {
		// Returns the creator's constant, so lookups by that name and this plugin use the same
		// name.
		return DsubManagementGwtModuleEBPCreator.PLUGIN_NAME;
	}

	/**
	 * The cast throws ClassCastException if the handler registered under HANDLER_NAME is of
	 * another type.
	 */
	private DsubManagementGwtModuleHandler handler() throws EhrException {
		return (DsubManagementGwtModuleHandler) getHandler(DsubManagementGwtModuleHandler.HANDLER_NAME);
	}

	@Override
	public QueryOverviewRsp queryOverview(QueryOverviewRq rq) throws EhrException {
		// The request has no fields and is not read.
		return handler().queryOverview();
	}

	@Override
	public QuerySubscriptionsRsp querySubscriptions(QuerySubscriptionsRq rq) throws EhrException {
		return handler().querySubscriptions();
	}

	@Override
	public QueryNotificationsRsp queryNotifications(QueryNotificationsRq rq) throws EhrException {
		// Passes the subscription id with a null status; a null id in the request reaches the
		// handler unchanged.
		return new QueryNotificationsRsp(handler().queryNotifications(rq.getSubscriptionId(), null));
	}

	@Override
	public QueryNotificationsForStatusRsp queryNotificationsForStatus(QueryNotificationsForStatusRq rq) throws EhrException {
		// Mirrors queryNotifications: the subscription id is null and the requested status is
		// passed.
		return new QueryNotificationsForStatusRsp(handler().queryNotifications(null, rq.getStatus()));
	}

	@Override
	public RetryNotificationsRsp retryNotifications(RetryNotificationsRq rq) throws EhrException {
		// The action word retry or delete tells the handler what to do with the ids. The response
		// carries no data, so success shows only as the absence of an exception.
		handler().notifications("retry", rq.getIds());
		return new RetryNotificationsRsp();
	}

	@Override
	public DeleteNotificationsRsp deleteNotifications(DeleteNotificationsRq rq) throws EhrException {
		handler().notifications("delete", rq.getIds());
		return new DeleteNotificationsRsp();
	}

	@Override
	public GetAdhocQueryRsp getAdhocQuery(GetAdhocQueryRq rq) throws EhrException {
		// Example: subscription id 42 gives the path /subscriptions/42/query. The id is
		// concatenated as it is, so a null id gives /subscriptions/null/query.
		return new GetAdhocQueryRsp(handler().text("/subscriptions/" + rq.getSubscriptionId() + "/query"));
	}

	@Override
	public GetNotificationDataRsp getNotificationData(GetNotificationDataRq rq) throws EhrException {
		// Example: notification id 7 gives the path /notifications/7.
		return new GetNotificationDataRsp(handler().text("/notifications/" + rq.getNotificationId()));
	}
}
