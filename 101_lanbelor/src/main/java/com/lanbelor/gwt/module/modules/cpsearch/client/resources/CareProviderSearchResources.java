/*
 * Bundles the module's SVG icon for GWT. The shared ACCESS instance is created once through
 * deferred binding and hands out the icon through moduleIcon.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface CareProviderSearchResources extends ClientBundle
{
	public static final CareProviderSearchResources ACCESS =  GWT.create(CareProviderSearchResources.class);

    @Source("images/iconCareProviderSearch.svg")
    public SVGResource moduleIcon();
}
