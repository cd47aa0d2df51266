/*
 * Maps a CSS file, at the path held in its constant, to a style resource exposing one class name.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssStartPageView
extends CssResource
{
    public static final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/startpage/client/module/mvp/view/resources/css/StartPage.css";

    @ClassName("test-layout")
    public String testLayout();
}
