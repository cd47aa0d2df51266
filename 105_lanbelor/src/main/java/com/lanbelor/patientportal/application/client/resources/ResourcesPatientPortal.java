/*
 * Client bundle for the portal's styles and images: css() combines a shared definitions file with
 * the portal's CSS, gss() comes from a GSS file, and images() returns the image resources.
 */
package com.lanbelor.patientportal.application.client.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.patientportal.application.client.resources.css.ResourceCssPatientPortal;
import com.lanbelor.patientportal.application.client.resources.css.ResourceGssPatientPortal;
import com.lanbelor.patientportal.application.client.resources.images.ResourceImagesPatientPortal;

public interface ResourcesPatientPortal extends ClientBundle
{    
    /**
     * Both files are combined in this order into one style sheet, so the definitions file comes
     * before the portal's own rules.
     */
    @ClientBundle.Source( {"com/lanbelor/gwt/resources/css/Definitions.css", "css/PatientPortal.css"})
    ResourceCssPatientPortal css();
    
    @ClientBundle.Source("css/PatientPortal.gss")
    ResourceGssPatientPortal gss();
    
    ResourceImagesPatientPortal images();
}
