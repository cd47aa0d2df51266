/*
 * Bundles this module's icon as an SVG resource and exposes it through one shared GWT-created
 * instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchEBMPResources extends ClientBundle
{
	/**
	 * Built once when the interface initializes, so every caller shares it.
	 */
	public static final DocumentSearchEBMPResources ACCESS = GWT.create(DocumentSearchEBMPResources.class);

	/**
	 * Path resolved relative to this interface's package.
	 */
	@Source("images/iconDocumentSearchEBMP.svg")
	public SVGResource moduleIcon();
}
