/*
 * Carries out the DSUB management plugin's operations against the DSUB broker over HTTP. Each
 * public method builds a broker client from the configured broker setting, issues one GET or POST
 * to a path, and then returns the decoded result or wraps it. The handler keeps no state of its
 * own between calls.
 */
package com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.handler;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.DsubManagementGwtModuleEBPCfg;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.DsubNotificationStatus;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QueryOverviewRsp;
import com.lanbelor.ehr.base.plugin.dsubmanagementgwtmodule.data.QuerySubscriptionsRsp;
import com.lanbelor.ehr.base.plugin.xdsDsub.DsubBrokerClient;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.xds.dsub.dto.DsubOverviewDto;
import com.lanbelor.xds.dsub.dto.IhesubsDto;
import com.lanbelor.xds.dsub.dto.IhesubsorderDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The DSUB management plugin's work at the DSUB broker (its HTTP interface, DsubBrokerClient).
 */
public class DsubManagementGwtModuleHandler extends EhrBasePluginHandler<DsubManagementGwtModuleEBPCfg> {

	public static final String HANDLER_NAME = "DsubManagementGwtModuleHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * A new client is built on every call from getCfg().getBroker(), so no client is kept between
	 * operations.
	 */
	private DsubBrokerClient broker() throws EhrException {
		return new DsubBrokerClient(getCfg().getBroker());
	}

	public QueryOverviewRsp queryOverview() throws EhrException {
		return new QueryOverviewRsp(broker().get("/overview", DsubOverviewDto.class));
	}

	public QuerySubscriptionsRsp querySubscriptions() throws EhrException {
		// The anonymous TypeToken subclass keeps the element type IhesubsDto at runtime, which a
		// plain List.class would erase for the decoder.
		return new QuerySubscriptionsRsp(broker().get("/subscriptions", new TypeToken<List<IhesubsDto>>() { }.getType()));
	}

	/** The notifications of the subscription, of the status, or (both null) all. */
	public List<IhesubsorderDto> queryNotifications(String subscriptionId, DsubNotificationStatus status) throws EhrException {
		// A subscription id takes priority over a status: when both are given, only the
		// subscription parameter is sent. When both are null, the plain /notifications path lists
		// everything. Only the id is URL-encoded; the enum name is sent as it is.
		String query = subscriptionId != null ? "?subscription=" + DsubBrokerClient.encode(subscriptionId) : status != null ? "?status=" + status.name() : "";
		return broker().get("/notifications" + query, new TypeToken<List<IhesubsorderDto>>() { }.getType());
	}

	/** The notifications delivered again ("retry") or deleted ("delete"). */
	public void notifications(String action, List<String> ids) throws EhrException {
		// The action is appended to the path unchecked, so the callers choose retry or delete. A
		// null id list is sent as an empty list, and the broker's reply is decoded as a raw List
		// and then discarded.
		broker().post("/notifications/" + action, ids == null ? new ArrayList<String>() : ids, List.class);
	}

	/** The broker's text at the path (a subscription's ad-hoc query, a notification's data). */
	public String text(String path) throws EhrException {
		String text = broker().getText(path);
		// A null body is treated as nothing being stored at the path and becomes a PLUGIN_EXECUTE
		// EhrException. The end-to-end test triggers this when it asks for a deleted
		// notification's data.
		if (text == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "the DSUB broker holds nothing at " + path);
		return text;
	}
}
