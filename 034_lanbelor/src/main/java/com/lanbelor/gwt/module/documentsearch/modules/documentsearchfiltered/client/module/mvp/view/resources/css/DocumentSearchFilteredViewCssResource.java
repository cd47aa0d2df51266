/*
 * Binds CSS class names for the filtered document search view to accessor methods, adding to the
 * style set of the base search view; GWT generates the implementation from the annotated literals.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

public interface DocumentSearchFilteredViewCssResource extends
		ResourceGssDocumentSearchBaseView {

	@CssResource.ClassName("root-margin")
	String rootMarging();

	@CssResource.ClassName("combobox")
	String combobox();

	/**
	 * Overrides the base view's accessor so that it resolves to the "clearfilter-button" class of
	 * this stylesheet.
	 */
	@Override
	@CssResource.ClassName("clearfilter-button")
	String buttonClearFilter();

	@CssResource.ClassName("document-table")
	String documentTable();

	/**
	 * Error information context menu
	 */
	@CssResource.ClassName("error-info-context-menu")
	String errorInfoContextMenu();

}
