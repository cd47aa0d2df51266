/*
 * Exposes the same seven class names as the CSS variant through GWT's CssResource, but for the
 * example widget's GSS stylesheet. Each @ClassName annotation binds a hyphenated GSS class to a
 * camel-case accessor.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.gui.widget.example.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssExampleWidget extends CssResource {

	/**
	 * Classpath-relative location of the .gss stylesheet; it differs from the CSS variant's path
	 * only in the extension.
	 */
	public final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/onboarding/client/gui/widget/example/resources/css/ExampleWidget.gss";
	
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
