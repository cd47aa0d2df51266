package com.lanbelor.gwt.module.a2r2.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.a2r2.client.module.mvp.view.resources.css.ResourceCssa2r2View;

/**
 * CSS resource provider for the A2R2 view.
 */
public interface ResourcesA2R2View extends ClientBundle {

	/** The single <code>A2R2Module</code> CSS resource instance. */
	ResourcesA2R2View INSTANCE = GWT.create(ResourcesA2R2View.class);


	/**
	 * The path resolves relative to this interface's package, so the stylesheet lives under
	 * resources/css.
	 */
	@Source(value = "css/a2r2.css")
	ResourceCssa2r2View css();
}
