package com.lanbelor.healthportal.application.client.resources;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;

/**
 * This is the GWT client bundles factory for the HealthPortal module. The bundle instance is created lazily and shared.
 */
public class ResourcesFactoryHealthPortal extends ResourcesFactoryGwtMaterialBase
{
	// Instance Variables
	//===========================================================================
	protected static ResourcesHealthPortal RESOURCES_HEALTH_PORTAL = null;

	// Public Access
	//===========================================================================
	/**
	 * This method will return the resources of the HealthPortal module implementation.
	 * 
	 * @return Instance of {@link ResourcesHealthPortal}
	 * 
	 * @see ResourcesHealthPortal
	 */
	public ResourcesHealthPortal getResourcesHealthPortal()
	{
		// The bundle is held in a static field, so every factory instance and subclass shares one
		// bundle. GWT client code runs on a single thread, so this check-then-assign needs no
		// locking.
		if (RESOURCES_HEALTH_PORTAL == null) {
			RESOURCES_HEALTH_PORTAL = createResourcesHealthPortal();
		}

		return RESOURCES_HEALTH_PORTAL;
	}

	// Implementation
	//===========================================================================
	/**
	 * This method will create an instance of {@link ResourcesHealthPortal} using the GWT.create() method.
	 * 
	 * @return instance of {@link ResourcesHealthPortal}
	 * 
	 * @see ResourcesHealthPortal
	 */
	protected ResourcesHealthPortal createResourcesHealthPortal()
	{
		// Subclasses may override this to supply a different bundle. GWT.create needs a class
		// literal so the compiler can generate the bundle implementation.
		return GWT.create(ResourcesHealthPortal.class);
	}
}
