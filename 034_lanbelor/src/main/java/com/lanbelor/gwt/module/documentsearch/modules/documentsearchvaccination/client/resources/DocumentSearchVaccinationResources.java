/*
 * GWT client bundle for the vaccination search module's assets, holding one SVG icon read from
 * images/vaccinationIcon.svg.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccination.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchVaccinationResources extends ClientBundle	{

	/**
	 * One bundle instance made by GWT.create when the interface initialises; callers use ACCESS
	 * instead of creating their own.
	 */
	DocumentSearchVaccinationResources ACCESS = GWT.create(DocumentSearchVaccinationResources.class);

	@Source("images/vaccinationIcon.svg")
	SVGResource moduleIcon();

}
