/*
 * Declares the CSS class accessors for the EBMP document search view. Each method is bound by
 * @CssResource.ClassName to a selector in the stylesheet and returns the class name GWT generates
 * for it. The interface extends the base document search style set, so the shared accessors stay
 * available here.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

/**
 * An instance can be passed wherever the base view's style type is expected, so base view code
 * reaches these class names too.
 */
public interface DocumentSearchEBMPViewCssResource extends ResourceGssDocumentSearchBaseView
{
	/********************************************************
	 * 
	 * CSS USED
	 * 
	 ********************************************************/
	@CssResource.ClassName("root-margin")
	public String rootMarging();

	@CssResource.ClassName("combobox")
	public String combobox();

	
	
	/********************************************************
	 * 
	 * CSS OVERRIDE (CSS Used by parent-class)
	 * 
	 ********************************************************/
	@Override
	@CssResource.ClassName("clearfilter-button")
	public String buttonClearFilter();
	

	/**
	 * Returns the generated name for the document-table selector rather than the literal text, so
	 * callers should call this method instead of hard-coding the string.
	 */
	@CssResource.ClassName("document-table")
	public String documentTable();
}
