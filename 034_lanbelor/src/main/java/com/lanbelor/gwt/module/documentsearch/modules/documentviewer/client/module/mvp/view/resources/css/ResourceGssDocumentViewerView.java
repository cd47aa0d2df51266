/*
 * Exposes the document viewer's stylesheet classes as typed accessors; each method returns the
 * runtime name GWT assigns to the class named in its annotation.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Css resources for the document viewer view.
 */
public interface ResourceGssDocumentViewerView extends CssResource {
	/**
	 * The annotation ties the method to this class name in the stylesheet, so renaming the method
	 * does not change which rule it selects.
	 */
	@ClassName("iFrameDocumentRenderer")
	String iFrameDocumentRenderer();

	@ClassName("documentHeaderText")
	String documentHeaderText();

	@ClassName("documentContextButton")
	String documentContextButton();

	@ClassName("documentPager")
	String documentPager();
}
