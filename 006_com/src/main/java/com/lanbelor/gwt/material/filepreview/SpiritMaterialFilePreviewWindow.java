/*
 * Footer window set to 75 percent width with a padded body. When it takes focus, it focuses the
 * first focusable element in its body and falls back to the base window focus when the body has
 * none.
 */
package com.lanbelor.gwt.material.filepreview;

import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;

import gwt.material.design.jquery.client.api.JQueryElement;

/**
 * A window to display files including a preview to the user
 */
public class SpiritMaterialFilePreviewWindow extends SpiritMaterialWindowWithFooter {

    public SpiritMaterialFilePreviewWindow() {
        getElement().getStyle().setWidth(75, Style.Unit.PCT);
        getBody().getElement().getStyle().setPadding(20D, Style.Unit.PX);
    }

    @Override
    protected void focusWindow() {
        JQueryElement focusableBodyElements = getFocusableElements(getBody());
        if (focusableBodyElements != null && focusableBodyElements.length() > 0) {
            focusableBodyElements.first().focus();
        } else {
            super.focusWindow();
        }
    }
}
