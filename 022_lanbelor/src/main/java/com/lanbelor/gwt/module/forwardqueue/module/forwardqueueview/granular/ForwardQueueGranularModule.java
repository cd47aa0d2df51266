/*
 * Describes the granular forward queue view as a pluggable module. The constructor sets the
 * display texts and registers a detail submodule. The overrides supply the module id, the
 * authorization rule name and the icon. The presenter is obtained from the module's client
 * factory, which receives the module context and the module configuration held by the base class.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.forwardqueue.module.ModuleBaseForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.ForwardQueueDetailModule;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.resources.images.ResourceImagesForwardQueueGranularModule;

import org.vectomatic.dom.svg.ui.SVGResource;

public class ForwardQueueGranularModule
extends ModuleBaseForwardQueue<ForwardQueueGranularPresenter>
{
	/**
	 * Fields
	 */
	public static final String ID = ModuleResource.MODULE_FORWARD_QUEUE_GRANULAR.getName();
	
	/**
	 * public ForwardQueueGranularModule()
	 */
	public ForwardQueueGranularModule()
	{
		toolTip = "Spirit ForwardQueue Granular View";
		description = "Granular View of the Spirit ForwardQueue";
		displayName = "Forward Queue Granular";
		
		// The detail module is registered as a child of this one, so it is created together with
		// this module.
		addSubModuleToRegister(new ForwardQueueDetailModule());
	}

	/**
	 * @see ModuleBaseForwardQueue#getId()
	 */
	@Override
	public String getId()
	{
		return ID;
	}

	/**
	 * @see ModuleBaseForwardQueue#getAuthorizationRule()
	 */
	public String getAuthorizationRule()
	{
		// The rule is given as the enum constant's name, not as the constant itself.
		return ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_GRANULAR.name();
	}

	/**
	 * @see ModuleBaseForwardQueue#getIconSvg()
	 */
	@Override
	public SVGResource getIconSvg()
	{
		// The icon comes from the shared instance of the module's SVG image bundle.
		return ResourceImagesForwardQueueGranularModule.ACCESS.moduleIcon();
	}

	/**
	 * @throws Exception
	 * @see ModuleBaseForwardQueue#createPresenter()
	 */
	@Override
	protected ForwardQueueGranularPresenter createPresenter() throws Exception
	{
		// The factory gets the module context and the inherited moduleConfig, so the presenter is
		// built with this module's configuration.
		return clientFactoryModule.getPresenterForwardQueueGranular(getModuleContext(), moduleConfig);
	}
}
