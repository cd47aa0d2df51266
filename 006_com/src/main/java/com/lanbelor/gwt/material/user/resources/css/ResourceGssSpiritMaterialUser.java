/*
 * Maps the CSS classes of a GSS stylesheet into GWT code: each method returns the name under which
 * the class given in its ClassName annotation is available at runtime, for use with calls such as
 * addStyleName.
 */
package com.lanbelor.gwt.material.user.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Resource for GSS style.
 */
public interface ResourceGssSpiritMaterialUser extends CssResource {
	/**
	 * Location of the stylesheet, relative to the classpath root.
	 */
	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/user/resources/css/SpiritMaterialUser.gss";
	
	@CssResource.ClassName("userDropDownContainer")
	String userDropDownContainer();
	
	@CssResource.ClassName("userDropDownContainerName")
	String userDropDownContainerName();
	
	@CssResource.ClassName("userDropDownContainerIcon")
	String userDropDownContainerIcon();
	
	@CssResource.ClassName("dropDownHeader")
	String dropDownHeader();
	
	@CssResource.ClassName("dropDownHeaderTextPanel")
	String dropDownHeaderTextPanel();

	@CssResource.ClassName("dontDisplay")
	String dontDisplay();
	
	@CssResource.ClassName("userMenuBar")
	String userMenuBar();

	@CssResource.ClassName("marquee")
	String marquee();
}
