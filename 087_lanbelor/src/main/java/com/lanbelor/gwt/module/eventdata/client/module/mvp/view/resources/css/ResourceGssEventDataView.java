/*
 * Typed CSS class names for the event data view.
 */
package com.lanbelor.gwt.module.eventdata.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssEventDataView extends CssResource
	{
	/**
	 * Returns the name GWT assigns to stylesheet class eventdataFullscreen.
	 */
	@ClassName("eventdataFullscreen")
	public String eventdataFullscreen();
	}
