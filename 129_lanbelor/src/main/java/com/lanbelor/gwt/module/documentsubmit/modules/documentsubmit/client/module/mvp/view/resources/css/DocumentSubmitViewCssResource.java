/*
 * Ties CSS class names in the document submit view's stylesheet to accessor methods that GWT
 * generates. Each @ClassName annotation names the literal class in the stylesheet, and the
 * matching method returns the class name GWT produces for it, which view widgets then apply.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.resources.css.ResourceGssDocumentSubmitBaseView;

public interface DocumentSubmitViewCssResource extends ResourceGssDocumentSubmitBaseView {
	@CssResource.ClassName("root-margin")
	String rootMarging();
	  
	@CssResource.ClassName("combobox")
	String combobox();
	
	/**
	 * Replaces the inherited accessor, so the clear-filter button takes its class from this
	 * stylesheet's clearfilter-button rule.
	 */
	@Override
	@CssResource.ClassName("clearfilter-button")
	String buttonClearFilter();
	
	@CssResource.ClassName("document-table")
	String documentTable();
	
	@CssResource.ClassName("spiritMaterialUploadLabel")
	String spiritMaterialUploadLabel(); 

	@CssResource.ClassName("templatePanelAction")
	String templatePanelAction(); 	
	
	@CssResource.ClassName("documentTemplateSubmitStepper")
	String documentTemplateSubmitStepper(); 	
	
	@CssResource.ClassName("classificationCollection")
	String classificationCollection(); 
	
	@CssResource.ClassName("panelClassificationSearch")
	String panelClassificationSearch(); 
}
