package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextoperator;

import com.google.gwt.event.dom.client.ClickHandler;

/**
 * view to input license-text and then trigger the accept
 */
public interface LicTextOperator{
    String getLicenseText();
    /**
     * The handler runs when the user submits the entered license text.
     */
    void setSubmit(final ClickHandler click);
}
