/*
 * Declares the portal's image bundle: GWT generates its implementation, and each method yields the
 * SVG or raster image named in its @Source annotation, resolved relative to this package.
 */
package com.lanbelor.patientportal.application.client.resources.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesPatientPortal extends ClientBundle
{
	@Source("PatientPortalHeader.svg")
	SVGResource patientPortalHeader();
	
	@Source("logoTianiSpirit.svg")
	SVGResource logoTianiSpirit();
	
	@Source("home.png")
	ImageResource home();
	
	@Source("dashboard.png")
	ImageResource dashboard();
	
	/**
	 * The userIcon accessor is backed by the file iconPatient.png.
	 */
	@Source("iconPatient.png")
	ImageResource userIcon();
	
	@Source("iconPatientFemale.png")
	ImageResource patientIconFemale();
	
}
