/*
 * A GWT ClientBundle that groups the example widget's resources: a CSS resource, a GSS resource
 * and a nested image bundle. The CSS and GSS methods take their source paths from constants
 * declared on their resource interfaces. ExampleWidgetViewImpl receives an instance and injects
 * the GSS resource before binding its template.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.css.ResourceCssExampleWidget;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.css.ResourceGssExampleWidget;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.images.ResourceImagesExampleWidget;

public interface ResourcesExampleWidget extends ClientBundle
{
	/**
	 * A shared bundle created at class initialization; the view's default constructor makes its
	 * own instance instead.
	 */
	public static ResourcesExampleWidget INSTANCE = GWT.create(ResourcesExampleWidget.class);
	
	/**
	 * The path is resolved on the classpath when the bundle is generated.
	 */
	@ClientBundle.Source(ResourceCssExampleWidget.DEFAULT_CSS_PATH)
	public ResourceCssExampleWidget css();

	@ClientBundle.Source(ResourceGssExampleWidget.DEFAULT_GSS_PATH)
	public ResourceGssExampleWidget gss();

	public ResourceImagesExampleWidget images();
}
