package com.lanbelor.gwt.module.eventdata.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.resources.css.ResourceGssEventDataView;

public interface ResourcesEventDataView extends ClientBundle
	{
	public static String CSS_LOCATION_DEFAULT="com/lanbelor/gwt/module/eventdata/client/module/mvp/view/resources/css/EventDataView.gss";			//path to the css definition as string

	public static ResourcesEventDataView ACCESS=GWT.create(ResourcesEventDataView.class);										//static reference to resources for ease of use 

	@Source(CSS_LOCATION_DEFAULT)																																//load css
	public ResourceGssEventDataView gss();
	}
