/*
 * Binds the test-layout class of the GSS sheet to a Java accessor, which GWT resolves to the
 * generated class name.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssFitnessDummyView extends CssResource {

    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/fitnessdummy/client/module/mvp/view/resources/css/FitnessDummy.gss";

    @ClassName("test-layout")
    String testLayout();
    
}
