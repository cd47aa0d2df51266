/*
 * Bundles the HealthPortal header, logo and navigation pictures, reached through
 * ResourcesHealthPortal.images(); SVG files come back as SVGResource, raster files as
 * ImageResource.
 */
package com.lanbelor.healthportal.application.client.resources.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesHealthPortal extends ClientBundle
{
	
	@Source(
		{ "PatientPortalHeader.svg" })
	SVGResource patientPortalHeader();

	@Source(
		{ "logoTianiSpirit.svg" })
	SVGResource logoTianiSpirit();

		
	@Source(
		{ "home.png" })
	ImageResource home();

	@Source(
		{ "dashboard.png" })
	ImageResource dashboard();

	/**
	 * The method name differs from its file, so callers asking for userIcon get iconPatient2.png.
	 */
	@Source(
		{ "iconPatient2.png" })
	ImageResource userIcon();

	@Source(
		{ "iconPatientFemale.png" })
	ImageResource patientIconFemale();

	@Source(
		{ "logoTianiLeft.png" })
	ImageResource logoTianiLeft();


}
