/*
 * Gives typed access to the document viewer stylesheet. Each method returns the class name GWT
 * generates for the class named in its @ClassName annotation, so widgets style themselves with
 * these strings instead of literal names. The names fall into groups for the view panel, the view
 * content, their fullscreen forms and the title panel. Some have variants for extended-patient and
 * deep-link layouts and for a collapsed or expanded deep-link header.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * GWT checks each annotated name against the stylesheet when it compiles, so renaming a class
 * there requires changing it here too.
 */
public interface DocumentViewerCssResource extends CssResource 
{
	//viewPanel
	@ClassName("viewPanel")
	public String viewPanel();
	
	@ClassName("viewPanelExtendedPatient")
	public String viewPanelExtendedPatient();
	
	@ClassName("viewPanelDeepLink")
	public String viewPanelDeepLink();
	
	@ClassName("viewPanelDeepLinkHeaderCollapsed")
	public String viewPanelDeepLinkHeaderCollapsed();
	
	@ClassName("viewPanelDeepLinkHeaderExpanded")
	public String viewPanelDeepLinkHeaderExpanded();
	
	//viewContent
	@ClassName("viewContent")
	public String viewContent();
	
	@ClassName("viewContentExtendedPatient")
	public String viewContentExtendedPatient();
	
	@ClassName("viewContentDeepLinkHeaderCollapsed")
	public String viewContentDeepLinkHeaderCollapsed();
	
	@ClassName("viewContentDeepLinkHeaderExpanded")
	public String viewContentDeepLinkHeaderExpanded();
	
	@ClassName("viewContentDeepLink")
	public String viewContentDeepLink();
	
	//viewPanelFullscreen
	@ClassName("viewPanelFullscreen")
	public String viewPanelFullscreen();
	
	@ClassName("viewPanelFullscreenDeepLink")
	public String viewPanelFullscreenDeepLink();
	
	//viewContentFullscreen
	@ClassName("viewContentFullscreen")
	public String viewContentFullscreen();
	
	@ClassName("viewContentFullscreenDeepLink")
	public String viewContentFullscreenDeepLink();
	
	//titlePanel
	@ClassName("titlePanelBorder")
	public String titlePanelBorder();
	
	@ClassName("titlePanelLabel")
	public String titlePanelLabel();
	
}
