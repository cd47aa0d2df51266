/*
 * Binds the progress bar's GSS file to Java accessors. Each method returns the class name GWT
 * generates for the GSS class named in its annotation, so widgets need no literal class names.
 */
package com.lanbelor.gwt.material.progress.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the progress bar.
 */
public interface ResourceGssSpiritMaterialProgress extends CssResource {

	/**
	 * This is the classpath location of the GSS file, read by the bundle's Source annotation.
	 */
	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/progress/resources/css/SpiritMaterialProgress.gss";

	@CssResource.ClassName("spiritMaterialProgress")
	String spiritMaterialProgress();

	@CssResource.ClassName("spiritMaterialProgressVertical")
	String spiritMaterialProgressVertical();

	@CssResource.ClassName("spiritMaterialProgressHigh")
	String spiritMaterialProgressHigh();

	@CssResource.ClassName("spiritMaterialProgressNormal")
	String spiritMaterialProgressNormal();

	@CssResource.ClassName("spiritMaterialProgressLow")
	String spiritMaterialProgressLow();
}
