/*
 * Information window for DSUB management: a SpiritWindowInfoBasic with the module's window, header
 * and body styles. TableDsubSubscriptions uses one to show adhoc query text. The shorter
 * constructors chain down to the three-argument one, which sets the title and text on the base and
 * adds the styles. Because contentType goes no further, the TEXT default picked by the
 * two-argument constructor has no effect.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.gui.window;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.gui.client.widget.window.SpiritWindowInfoBasic;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;

public class WindowDsubInfo extends SpiritWindowInfoBasic
{
	// Resource view
	protected static ResourcesDsubManagementView resourcesView = (ResourcesDsubManagementView)GWT.create(ResourcesDsubManagementView.class);

	//////////////////////////////////////////////////
	//
	//                 WindowDsubInfo()
	//
	//////////////////////////////////////////////////
	/**
	 * Default constructor.
	 */
	public WindowDsubInfo()
	{
		// Empty title and text; the content can be filled in after construction, as the table does
		// with setPreformattedText.
		this("", "");
	}

	//////////////////////////////////////////////////
	//
	//                 WindowDsubInfo()
	//
	//////////////////////////////////////////////////
	/**
	 * Constructor.
	 */
	public WindowDsubInfo(String title, String text)
	{
		this(title, text, ContentType.TEXT);
	}

	//////////////////////////////////////////////////
	//
	//                 WindowDsubInfo()
	//
	//////////////////////////////////////////////////
	/**
	 * Constructor. The content type is not passed on.
	 */
	public WindowDsubInfo(String title, String text, ContentType contentType)
	{
		// Styles are added after the base constructor has built the window, using the same shared
		// static bundle as the confirmation window.
		super(title, text);

        // Assign styles
		addStyleName(resourcesView.gss().dsubWindow());
		getHeader().addStyleName(resourcesView.gss().dsubWindowHeader());
        getBody().addStyleName(resourcesView.gss().dsubWindowBody());
	}
}
