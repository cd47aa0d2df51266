/*
 * Binds the test-layout class of the plain CSS sheet to a Java accessor that returns the class
 * name GWT generates.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFitnessDummyView extends CssResource {

    String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/fitnessdummy/client/module/mvp/view/resources/css/FitnessDummy.css";

    @ClassName("test-layout")
    String testLayout();
    
}
