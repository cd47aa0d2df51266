/*
 * Declares a GWT client bundle whose single SVG image serves as a module icon, reached through the
 * shared ACCESS instance made by deferred binding.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchVaccinationListResources extends ClientBundle {

	static DocumentSearchVaccinationListResources ACCESS = GWT.create(DocumentSearchVaccinationListResources.class);

	@Source("images/vaccinationListIcon.svg")
	SVGResource moduleIcon();
	
}
