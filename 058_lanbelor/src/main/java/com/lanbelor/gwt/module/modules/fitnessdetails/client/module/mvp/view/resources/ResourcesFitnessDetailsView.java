/*
 * Declares the GWT client bundle that exposes the fitness-details stylesheet as a typed CSS
 * resource.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.resources.css.ResourceGssFitnessDetailsView;

public interface ResourcesFitnessDetailsView extends ClientBundle{
    /**
     * GWT.create generates the bundle implementation at compile time, and this single shared
     * instance serves every caller.
     */
    ResourcesFitnessDetailsView INSTANCE = GWT.create(ResourcesFitnessDetailsView.class);
    
    @Source("com/lanbelor/gwt/module/modules/fitnessdetails/client/module/mvp/view/resources/css/FitnessDetails.gss")
    public ResourceGssFitnessDetailsView gss();
    
}
