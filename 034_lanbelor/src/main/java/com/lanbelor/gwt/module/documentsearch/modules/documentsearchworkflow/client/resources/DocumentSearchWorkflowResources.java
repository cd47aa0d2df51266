package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Resources for the document search workflow module
 */
public interface DocumentSearchWorkflowResources 
	extends ClientBundle
{

	/**
	 * Access to these resources
	 */
	public static final DocumentSearchWorkflowResources ACCESS = 
		GWT.create(DocumentSearchWorkflowResources.class);

	/**
	 * Access to the module icon resource
	 */
	@Source( "images/documentListIcon.svg" )
	public SVGResource moduleIcon();

}
