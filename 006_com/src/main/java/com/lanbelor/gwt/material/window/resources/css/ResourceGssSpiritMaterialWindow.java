/*
 * Each method returns the name GWT gives the class named in its ClassName annotation. That name
 * can differ from the one in the stylesheet, so widgets must add the returned value as their
 * style.
 */
package com.lanbelor.gwt.material.window.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style of the windows.
 */
public interface ResourceGssSpiritMaterialWindow extends CssResource {

	/**
	 * Classpath location of the stylesheet, used by the Source annotation of
	 * ResourcesSpiritMaterialWindow.gss(). If the file moves, this must change.
	 */
	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/window/resources/css/SpiritMaterialWindow.gss";

	@CssResource.ClassName("spiritMaterialWindow")
	String spiritMaterialWindow();

	@CssResource.ClassName("spiritMaterialWindowFooter")
	String spiritMaterialWindowFooter();

	@CssResource.ClassName("spiritMaterialWindowErrorExceptionPanelStackTrace")
	String spiritMaterialWindowErrorExceptionPanelStackTrace();

	@CssResource.ClassName("spiritMaterialWindowErrorExceptionLabelStackTrace")
	String spiritMaterialWindowErrorExceptionLabelStackTrace();

	@CssResource.ClassName("spiritMaterialWindowErrorExceptionPanelButtonMore")
	String spiritMaterialWindowErrorExceptionPanelButtonMore();

	@CssResource.ClassName("spiritMaterialWindowErrorExceptionButtonMore")
	String spiritMaterialWindowErrorExceptionButtonMore();

	@CssResource.ClassName("spiritMaterialWindowInfoPanelHtml")
	String spiritMaterialWindowInfoPanelHtml();
}
