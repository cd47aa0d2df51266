/*
 * Confirmation dialog for DSUB management: a SpiritWindowConfirmation that carries the module's
 * window, header and body styles. The two shorter constructors fill in a default question and a
 * default title and then pass everything to the two-argument constructor. That constructor is the
 * only place where the styles are applied, so every instance is styled the same way. The resource
 * bundle is created once per class with GWT.create and shared by all instances.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.gui.client.widget.window.SpiritWindowConfirmation;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;

public class WindowDsubConfirmation extends SpiritWindowConfirmation
{
	// Resource view
	protected static ResourcesDsubManagementView resourcesView = (ResourcesDsubManagementView)GWT.create(ResourcesDsubManagementView.class);

	//////////////////////////////////////////////////
	//
	//                 WindowDsubConfirmation()
	//
	//////////////////////////////////////////////////
	/**
	 * Default constructor.
	 */
	public WindowDsubConfirmation()
	{
		this("Do you really want to?");
	}

	//////////////////////////////////////////////////
	//
	//                 WindowDsubConfirmation()
	//
	//////////////////////////////////////////////////
	/**
	 * Constructor.
	 */
	public WindowDsubConfirmation(String description)
	{
		// The title defaults to "Confirmation"; only the description comes from the caller.
		this("Confirmation", description);
	}

	//////////////////////////////////////////////////
	//
	//                 WindowDsubConfirmation()
	//
	//////////////////////////////////////////////////
	/**
	 * Constructor.
	 */
	public WindowDsubConfirmation(String title, String description)
	{
		// The base constructor runs first and builds the window. Only after that can its header
		// and body receive the module style names.
		super(title, description);

        // Assign styles
		addStyleName(resourcesView.gss().dsubWindow());
		getHeader().addStyleName(resourcesView.gss().dsubWindowHeader());
        getBody().addStyleName(resourcesView.gss().dsubWindowBody());
	}
}
