/*
 * Maps Java accessors to class names in the full-text stylesheet, adding its own classes to those
 * of the base document search styles.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

/**
 * @title DocumentSearchFullTextViewCssResource
 * Specializes the ResourceGssDocumentSearchBaseView in the context
 * of Document Search Full Text.
 */
public interface DocumentSearchFullTextViewCssResource extends ResourceGssDocumentSearchBaseView
{
	/**
	 * Each accessor returns the name that the generated resource gives to the CSS class in the
	 * annotation.
	 */
	@CssResource.ClassName("root-margin")
	String rootMarging();

	@CssResource.ClassName("combobox")
	String combobox();

	/**
	 * Overrides the base clear-filter accessor so it resolves to this stylesheet's
	 * "clearfilter-button" class.
	 */
	@Override
	@CssResource.ClassName("clearfilter-button")
	String buttonClearFilter();

	@CssResource.ClassName("document-table")
	String documentTable();

}
