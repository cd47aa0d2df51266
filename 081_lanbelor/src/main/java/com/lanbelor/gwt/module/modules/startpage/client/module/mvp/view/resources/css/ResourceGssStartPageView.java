/*
 * Exposes the class names of the start page GSS file. Each method maps to the class named in its
 * annotation, and ResourcesStartPageView binds this interface to DEFAULT_GSS_PATH.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssStartPageView
extends CssResource
{
    public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/startpage/client/module/mvp/view/resources/css/StartPage.gss";

    /**
     * Selectors in the stylesheet must use these exact annotated names.
     */
    @ClassName("panelContent")
    public String panelContent();

    @ClassName("panelHeader")
    public String panelHeader();
    @ClassName("panelBody")
    public String panelBody();

    @ClassName("labelHeader")
    public String labelHeader();
    @ClassName("imageHeader")
    public String imageHeader();

}
