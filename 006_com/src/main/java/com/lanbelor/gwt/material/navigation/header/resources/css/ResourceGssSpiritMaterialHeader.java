package com.lanbelor.gwt.material.navigation.header.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the navigation header; views import it so that their GSS may refer to
 * its classes.
 */
public interface ResourceGssSpiritMaterialHeader extends CssResource {

	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/navigation/header/resources/css/SpiritMaterialHeader.gss";

	@CssResource.ClassName("spiritMaterialHeader")
	String spiritMaterialHeader();

	@CssResource.ClassName("enabledBreadCrumbs")
	String enabledBreadCrumbs();

	@CssResource.ClassName("headerSmall")
	String headerSmall();
}
