/*
 * Extends the base document search style contract with two class accessors that map Java method
 * names to hyphenated stylesheet class names.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

public interface ResourceGssDocumentSearchFavoritesView extends ResourceGssDocumentSearchBaseView {

	/**
	 * The method name is spelled as it stands, so callers must use it.
	 */
	@CssResource.ClassName("root-margin")
	String rootMarging();

	@CssResource.ClassName("combobox")
	String combobox();
}
