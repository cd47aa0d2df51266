package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Access to the CSS.
 * 
 * Warning: in the css file, a class name must be unique to avoid conflicts
 */
public interface ResourceCssLoginView extends CssResource
{
	/**
	 * Maps the hyphenated CSS class name to a valid Java method name.
	 */
	@ClassName("loginPanel-layout")
	String loginPanelLayout();
}
