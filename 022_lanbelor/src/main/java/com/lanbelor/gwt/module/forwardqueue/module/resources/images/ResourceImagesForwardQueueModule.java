/*
 * Declares the forward queue module's status icons in two forms, PNG images and SVG data, one per
 * active or error state. Several states share a source file.
 */
package com.lanbelor.gwt.module.forwardqueue.module.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

/**
 * ResourceImagesForwardQueueModule: Declare all images used by the forward queue module.
 * 
 */	
public interface ResourceImagesForwardQueueModule extends ClientBundle {

	/**
	 * Interface constant built once by GWT.create; callers reach every icon through it.
	 */
	ResourceImagesForwardQueueModule ACCESS = GWT.create(ResourceImagesForwardQueueModule.class);

	@Source("level_info.png")
	ImageResource iconActive();

	/**
	 * The inactive and unknown states share no_level.png, so they look identical.
	 */
	@Source("no_level.png")
	ImageResource iconActiveInactive();

	@Source("no_level.png")
	ImageResource iconActiveUnknown();

	@Source("level_warn.png")
	ImageResource iconErrorIgnore();

	@Source("level_critical.png")
	ImageResource iconErrorBlocking();

	@Source("no_level.png")
	ImageResource iconErrorUnknown();

	@Source("level_info.png")
	ImageResource iconErrorNoError();

	// styling
	@Source("iconStatusOrbGreen.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconActiveSvg();
	/**
	 * The SVG variants are DataResources rather than ImageResources, so callers get a URL through
	 * getSafeUri(). The MimeType annotation labels that data as image/svg+xml.
	 */
	@Source("iconStatusOrbGrey.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconActiveInactiveSvg();
	@Source("iconStatusOrbGrey.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconActiveUnknownSvg();
	@Source("iconStatusOrbOrange.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconErrorIgnoreSvg();
	@Source("iconStatusOrbRed.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconErrorBlockingSvg();
	@Source("iconStatusOrbGrey.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconErrorUnknownSvg();
	@Source("iconStatusOrbGreen.svg")
	@DataResource.MimeType("image/svg+xml")
	DataResource iconErrorNoErrorSvg();

}
