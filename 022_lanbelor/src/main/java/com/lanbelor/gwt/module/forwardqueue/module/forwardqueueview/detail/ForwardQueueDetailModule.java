/*
 * Module descriptor for the forward queue detail view: it supplies its id, the authorization rule
 * name and icon, sets fixed English display texts, and builds its presenter through the inherited
 * client factory.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.forwardqueue.module.ModuleBaseForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.resources.images.ResourceImagesForwardQueueDetailModule;

import org.vectomatic.dom.svg.ui.SVGResource;

public class ForwardQueueDetailModule extends ModuleBaseForwardQueue<ForwardQueueDetailPresenter> {

	/**
	 * The id is the name of the module resource constant, so every instance reports the same
	 * value.
	 */
	public static final String ID = ModuleResource.MODULE_FORWARD_QUEUE_DETAIL.getName();

	public ForwardQueueDetailModule() {
		super();

		toolTip = "Spirit ForwardQueue Detail View";
		description = "Detail View of the Spirit ForwardQueue";
		displayName = "Forward Queue Detail";

	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_DETAIL.name();
	}

	@Override
	public SVGResource getIconSvg() {
		return ResourceImagesForwardQueueDetailModule.ACCESS.moduleIcon();
	}

	@Override
	protected ForwardQueueDetailPresenter createPresenter() throws Exception {
		// Passes the module context and the static moduleConfig shared by all forward queue
		// modules; that field stays null until loadConfig has received the server's answer.
		return clientFactoryModule.getPresenterForwardQueueDetail(getModuleContext(), moduleConfig);
	}

}
