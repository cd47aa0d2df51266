/*
 * Bundles the dashboard's stylesheet and images into one GWT ClientBundle reached through the
 * shared INSTANCE; each method returns the resource named in its @Source annotation.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.resources.css.ResourceGssFitnessDashboardView;

public interface ResourcesFitnessDashboardView extends ClientBundle
{
    /**
     * Created once through GWT.create, which has the bundle implementation generated at GWT
     * compile time; all callers share this instance.
     */
    public static final ResourcesFitnessDashboardView INSTANCE = (ResourcesFitnessDashboardView) GWT.create(ResourcesFitnessDashboardView.class);

    /**
     * The stylesheet is named by its full classpath path, while the image paths below are short
     * and resolved against this interface's package.
     */
    @Source("com/lanbelor/gwt/module/modules/fitnessdashboard/client/module/mvp/view/resources/css/FitnessDashboard.gss")
    ResourceGssFitnessDashboardView gss();

    @Source("images/loading.gif")
    ImageResource loadingGif();

    @Source("images/bmi_icon_new.png")
    ImageResource bmiIcon();

    @Source("images/bodyfat_icon_new.png")
    ImageResource bodyFatIcon();

    @Source("images/energyburned_icon_new.png")
    ImageResource energyburnedIcon();

    @Source("images/distance_icon_new.png")
    ImageResource distanceIcon();

    @Source("images/steps_icon2.png")
    ImageResource stepsIcon();

    @Source("images/weight_icon_new.png")
    ImageResource weightIcon();

    @Source("images/bloodpressure_icon_new.png")
    ImageResource bloodpressureIcon();

    @Source("images/respiratory_icon1.png")
    ImageResource respiratoryIcon();

    @Source("images/temperature_icon_new.png")
    ImageResource temperatureIcon();

    @Source("images/heartrate_icon_new.png")
    ImageResource heartrateIcon();

    @Source("images/questionmark_icon.png")
    ImageResource questionmarkIcon();
}
