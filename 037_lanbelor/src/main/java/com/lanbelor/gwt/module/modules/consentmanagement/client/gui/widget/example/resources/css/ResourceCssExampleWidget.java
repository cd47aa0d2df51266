/*
 * Describes a CSS resource whose hyphenated class names are exposed as Java accessors.
 * DEFAULT_CSS_PATH gives the stylesheet location for the @Source annotation in
 * ResourcesExampleWidget. The accessors mirror those in the GSS interface one for one.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssExampleWidget extends CssResource
{
	/**
	 * Full classpath path, because ResourcesExampleWidget lives in a different package.
	 */
	public static final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/example/resources/css/ExampleWidget.css";
	
	// CSS class names used in .css file
	
	@ClassName("textColor-design")
	public String textColorDesign();

	@ClassName("wrapper-layout")
	public String wrapperLayout();

	@ClassName("container-layout")
	public String containerLayout();

	@ClassName("containerHeader-layout")
	public String containerHeaderLayout();

	@ClassName("containerContent-layout")
	public String containerContentLayout();


	@ClassName("containerImage-layout")
	public String containerImageLayout();
	
	@ClassName("containerDescriptionText-design")
	public String containerDescriptionTextDesign();	
}
