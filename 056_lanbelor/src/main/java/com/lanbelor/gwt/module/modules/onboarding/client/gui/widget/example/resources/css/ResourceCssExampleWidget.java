/*
 * Maps the class names used in the example widget's CSS stylesheet to accessor methods through
 * GWT's CssResource. Each @ClassName annotation binds a hyphenated stylesheet class to a
 * camel-case method, so widget code never writes the class name as a literal.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssExampleWidget extends CssResource {

	/**
	 * Classpath-relative location of the .css stylesheet whose class names these accessors
	 * describe.
	 */
	public final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/onboarding/client/gui/widget/example/resources/css/ExampleWidget.css";
	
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
