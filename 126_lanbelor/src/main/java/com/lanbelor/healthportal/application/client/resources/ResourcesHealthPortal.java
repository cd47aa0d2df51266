package com.lanbelor.healthportal.application.client.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.healthportal.application.client.resources.css.ResourceCssHealthPortal;
import com.lanbelor.healthportal.application.client.resources.css.ResourceGssHealthPortal;
import com.lanbelor.healthportal.application.client.resources.images.ResourceImagesHealthPortal;

/**
 * This is the main ClientBundle for HealthPortal.
 * 
 * @see ClientBundle
 */
public interface ResourcesHealthPortal extends ClientBundle
{
	// Public Methods
	//===========================================================================
	/**
	 * This will return the HealthPortal specific CSS resources.
	 * 
	 * @return instance of {@link ResourceCssHealthPortal}
	 * 
	 * @see ResourceCssHealthPortal
	 */
	@Source(
		{
			"com/lanbelor/gwt/resources/css/Definitions.css", "css/HealthPortal.css" })
	ResourceCssHealthPortal css();

	/**
	 * This will return the HealthPortal specific GSS resources.
	 * 
	 * @return instance of {@link ResourceGssHealthPortal}
	 * 
	 * @see ResourceGssHealthPortal
	 */
	@Source(
		{ "css/HealthPortal.gss" })
	ResourceGssHealthPortal gss();

	/**
	 * This will return the HealthPortal specific images resources.
	 * 
	 * @return instance of {@link ResourceImagesHealthPortal}
	 * 
	 * @see ResourceImagesHealthPortal
	 */
	ResourceImagesHealthPortal images();

}
