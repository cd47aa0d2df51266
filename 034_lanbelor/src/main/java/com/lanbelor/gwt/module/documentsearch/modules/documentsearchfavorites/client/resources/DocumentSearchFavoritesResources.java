/*
 * A client bundle that exposes the favorites module's SVG icon through one shared instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchFavoritesResources extends ClientBundle {
	/**
	 * GWT.create generates the bundle implementation once, when the interface is initialized, and
	 * every caller shares it.
	 */
	public static final DocumentSearchFavoritesResources	ACCESS		= GWT.create(DocumentSearchFavoritesResources.class);

	@Source("images/iconDocumentSearchFavorites.svg")
	public SVGResource moduleIcon();

}
