/*
 * Declares the forward queue overview module: its fixed ID, authorization rule name, SVG icon and
 * display texts. The constructor sets those texts and registers the granular module as a
 * submodule. createPresenter builds the presenter through the inherited clientFactoryModule from
 * the module context and moduleConfig.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview;

import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.forwardqueue.module.ModuleBaseForwardQueue;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.ForwardQueueGranularModule;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter.ForwardQueueOverviewPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.images.ResourceImagesForwardQueueOverviewModule;

import org.vectomatic.dom.svg.ui.SVGResource;

public class ForwardQueueOverviewModule extends ModuleBaseForwardQueue<ForwardQueueOverviewPresenter>
{
	/**
	 * Computed once from the ModuleResource entry, and returned by getId for every instance.
	 */
	public static final String ID = ModuleResource.MODULE_FORWARD_QUEUE_OVERVIEW.getName();
	
	
	/*
	 * CONSTRUCTORS
	 */
	public ForwardQueueOverviewModule()
	{
		toolTip = "Spirit ForwardQueue Overview";
		description = "Overview Spirit ForwardQueue";
		displayName = "Forward Queue Overview";

		// Every overview module instance registers a new granular module as its child.
		addSubModuleToRegister(new ForwardQueueGranularModule());
	}

	public String getId()
	{
		return ID;
	}
	
	public String getAuthorizationRule()
	{
		// Gives the enum constant's name, not a display text.
		return ModuleAuthorizationRule.ACCESS_MODULE_FORWARD_QUEUE_OVERVIEW.name();
	}
	
	public SVGResource getIconSvg()
	{
		return ResourceImagesForwardQueueOverviewModule.ACCESS.moduleIcon();
	}
	
	
	@Override
	protected ForwardQueueOverviewPresenter createPresenter() throws Exception
	{
		// May throw, since it depends on the factory, and declares Exception for that reason.
		return clientFactoryModule.getPresenterForwardQueueOverview(getModuleContext(), moduleConfig);
	}
}
