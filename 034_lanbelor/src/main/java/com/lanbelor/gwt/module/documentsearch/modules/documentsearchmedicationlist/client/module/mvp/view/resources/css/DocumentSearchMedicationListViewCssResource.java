/*
 * Binds the medication list view's GSS class names to Java accessors, extending the shared
 * document-search base style set; through GWT's CssResource each accessor returns the runtime
 * class name for its annotated CSS class.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

public interface DocumentSearchMedicationListViewCssResource extends ResourceGssDocumentSearchBaseView  {

	 @CssResource.ClassName("root-margin")
	  public String rootMarging();
	 
	 @CssResource.ClassName("combobox")
	  public String combobox();
	 
	 /**
	  * Overrides the base interface's clear-filter accessor so it resolves to this stylesheet's
	  * "clearfilter-button" class.
	  */
	 @Override
	 @CssResource.ClassName("clearfilter-button")
	  public String buttonClearFilter();
	 
	 @CssResource.ClassName("iFrameMedication")
	  public String iFrameMedication();
	 
	 /**
	  * The fullscreen classes pair with the iFrameMedication, viewPanel and viewContent classes.
	  */
	 @CssResource.ClassName("iFrameMedicationFullscreen")
	  public String iFrameMedicationFullscreen();
	 
	 @CssResource.ClassName("viewPanel")
	  public String viewPanel();
	 
	 @CssResource.ClassName("viewContent")
	  public String viewContent();
	 
	 @CssResource.ClassName("viewPanelFullscreen")
	  public String viewPanelFullscreen();
	 
	 @CssResource.ClassName("viewContentFullscreen")
	  public String viewContentFullscreen();
}
