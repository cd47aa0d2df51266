/*
 * Presenter contract for the health portal shell: it ties the presenter to its view, handles
 * string value-change events, and acts as the application itself.
 */
package com.lanbelor.healthportal.application.client.module.mvp.presenter;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.healthportal.application.client.module.mvp.view.HealthPortalView;

public interface HealthPortalPresenter extends
    Presenter<HealthPortalPresenter, HealthPortalView>,
    ValueChangeHandler<String>,
    
    SpiritGwtApplication
{
}
