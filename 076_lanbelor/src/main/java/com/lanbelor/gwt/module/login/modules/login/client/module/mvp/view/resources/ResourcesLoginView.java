package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.resources.css.ResourceCssLoginView;

/**
 * Resource - Bundle.
 *
 */
public interface ResourcesLoginView extends ClientBundle
{
	/** The {@link ResourcesLoginView}. */
	public static final ResourcesLoginView INSTANCE = GWT.create(ResourcesLoginView.class);

	/**
	 * Access to the CSS.
	 * 
	 * @return {@link ResourceCssLoginView}
	 */
	@Source("css/LoginView.css")
	public ResourceCssLoginView css();
    
}
