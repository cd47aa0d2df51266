/*
 * Declares a GWT ClientBundle whose shared INSTANCE, built by GWT.create, gives views typed access
 * to the practitioner-search stylesheet.
 */
package com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.hpdpractitionersearch.client.mvp.view.resources.css.HpdPractitionerSearchViewCssResource;

public interface ResourcesHpdPractitionerSearchView extends ClientBundle
{
    /**
     * Styles from a CssResource reach the page only after ensureInjected() is called on the object
     * gss() returns.
     */
    ResourcesHpdPractitionerSearchView INSTANCE = GWT.create(ResourcesHpdPractitionerSearchView.class);

    /**
     * The path resolves relative to this interface's package, so the file sits in the css
     * subpackage.
     */
    @Source(
            "css/HpdPractitionerSearchView.gss")
    HpdPractitionerSearchViewCssResource gss();
}
