/*
 * GWT client bundle that gives the module's SVG icon through one shared instance made by
 * GWT.create.
 */
package com.lanbelor.gwt.module.eventdata.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface EventDataResources extends ClientBundle
	{
	public static EventDataResources ACCESS=GWT.create(EventDataResources.class);		//static reference to resources for ease of use 

	/**
	 * The relative path resolves against this interface's package.
	 */
	@Source("images/iconEventData.svg")
	public SVGResource moduleIcon();
	}
