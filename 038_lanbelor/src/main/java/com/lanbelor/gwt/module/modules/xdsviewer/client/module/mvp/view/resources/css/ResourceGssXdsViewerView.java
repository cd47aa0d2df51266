/*
 * Maps the class names in the viewer's GSS stylesheet to Java accessors. Each @ClassName ties a
 * method to a hyphenated selector, so GWT checks the names at compile time and may emit shortened
 * names at runtime.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssXdsViewerView extends CssResource {

	/********
	 * GLOBAL
	 ********/
	
	String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/xdsviewer/client/module/mvp/view/resources/css/XdsViewer.gss";
	
	/********
	 * CATEGORY: STYLE
	 ********/
	
	@ClassName("loading-indicator")
	String loadingIndicator();
	
	/**
	 * Each accessor returns the runtime class name. If a listed class is missing from the
	 * stylesheet, GWT's strict check fails the build.
	 */
	@ClassName("status-text")
	String statusText();
	
	@ClassName("panel-main")
	String panelMain();
	
	@ClassName("panel-search-parameter")
	String panelSearchParameter();
	
	@ClassName("text-field")
	String textField();
	
	@ClassName("panel-text-box")
	String panelTextBox();
	
	@ClassName("panel-patient-content")
	String panelPatientContent();
	
	@ClassName("panel-tree")
	String panelTree();
	
	@ClassName("panel-document")
	String panelDocument();
	
	@ClassName("panel-document-metadata")
	String panelDocumentMetadata();
	
	@ClassName("panel-document-retrieved")
	String panelDocumentRetrieved();
	
	@ClassName("uuid")
	String uuid();
	
	@ClassName("panel-find-uuid")
	String panelFindUuid();
	
	@ClassName("panel-action")
	String panelAction();
	
}
