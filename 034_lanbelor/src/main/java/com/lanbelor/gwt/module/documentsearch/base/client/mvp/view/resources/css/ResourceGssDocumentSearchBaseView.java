package com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Defines the access to the gss resource used by the DocumentSearchBaseView.
 * It will be used to replace the predefined class names used in the compiled
 * css style at location 'ResourcesDocumentSearchBaseView.CSS_LOCATION_DEFAULT'.
 */
public interface ResourceGssDocumentSearchBaseView extends CssResource {

    @ClassName("root-margin")
    String rootMargin();

    /**
     * Uses the returned class name, not the literal, because GWT may rename it.
     */
    @ClassName("buttonClearFilter")
    String buttonClearFilter();

}
