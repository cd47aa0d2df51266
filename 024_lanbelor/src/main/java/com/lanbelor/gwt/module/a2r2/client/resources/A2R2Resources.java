package com.lanbelor.gwt.module.a2r2.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The global client bundle for static resources needed by this module.
 */
public interface A2R2Resources extends ClientBundle {

	/** The single resource instance for this client bundle. */
	A2R2Resources ACCESS = GWT.create(A2R2Resources.class);


	/**
	 * The path resolves relative to this interface's package, so the icon lives under
	 * resources/images.
	 */
	@Source(value = "images/iconA2R2.svg")
	SVGResource moduleIcon();
}
