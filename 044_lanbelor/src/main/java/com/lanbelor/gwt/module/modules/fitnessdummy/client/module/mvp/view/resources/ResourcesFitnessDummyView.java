/*
 * Declares a GWT ClientBundle holding one plain CSS and one GSS stylesheet for the view.
 * GWT.create generates its implementation at compile time, and callers reach both sheets through
 * the shared INSTANCE.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources.css.ResourceCssFitnessDummyView;
import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources.css.ResourceGssFitnessDummyView;

public interface ResourcesFitnessDummyView extends ClientBundle {
    
    ResourcesFitnessDummyView INSTANCE = GWT.create(ResourcesFitnessDummyView.class);
    
    /**
     * This path repeats the DEFAULT_CSS_PATH string of the returned interface, and nothing in the
     * code links the two.
     */
    @Source("com/lanbelor/gwt/module/modules/fitnessdummy/client/module/mvp/view/resources/css/FitnessDummy.css")
    ResourceCssFitnessDummyView css();
    
    /**
     * The GSS variant uses the same path as its DEFAULT_GSS_PATH constant, and selects the same
     * test-layout class as the CSS sheet.
     */
    @Source("com/lanbelor/gwt/module/modules/fitnessdummy/client/module/mvp/view/resources/css/FitnessDummy.gss")
    ResourceGssFitnessDummyView gss();
    
}
