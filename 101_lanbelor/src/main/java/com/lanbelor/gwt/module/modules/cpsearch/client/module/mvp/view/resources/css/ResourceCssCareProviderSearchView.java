/*
 * Gives a typed accessor for the CSS class test-layout as a GWT style resource.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssCareProviderSearchView extends CssResource
{
	@ClassName("test-layout")
	public String testLayout();
}
