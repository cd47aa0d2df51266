package com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources.css.PatientDetailCssResource;

/**
 * Resource files for loading the CSS effectively
 */
public interface PatientDetailResource extends ClientBundle
{
    // CSS
    
    public static final PatientDetailResource INSTANCE = GWT.create( PatientDetailResource.class );
    
    /**
     * The source parameter specifies that a GSS file is used for the styles.
     */
    @Source( "css/PatientDetail.gss" )
    PatientDetailCssResource gss();
    
}
