/*
 * Lazily creates and caches the portal's client bundle. The cache is a static field, so every
 * factory instance returns the first bundle created, whichever instance created it.
 */
package com.lanbelor.patientportal.application.client.resources;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;

public class ResourcesFactoryPatientPortal extends ResourcesFactoryGwtMaterialBase 
{
    protected static ResourcesPatientPortal RESOURCES_PATIENT_PORTAL = null;
    
    /**
     * The first call builds the bundle through the overridable create method; later calls return
     * the cached one.
     */
    public ResourcesPatientPortal getResourcesPatientPortal()
    {
        if(ResourcesFactoryPatientPortal.RESOURCES_PATIENT_PORTAL == null)
        {
            ResourcesFactoryPatientPortal.RESOURCES_PATIENT_PORTAL = this.createResourcesPatientPortal();
        }
        
        return ResourcesFactoryPatientPortal.RESOURCES_PATIENT_PORTAL; 
    }
    
    /**
     * Called only while the cache is empty, so an override takes effect only if it runs before the
     * first bundle is created.
     */
    protected ResourcesPatientPortal createResourcesPatientPortal()
    {
        return GWT.create(ResourcesPatientPortal.class);
    }
}
