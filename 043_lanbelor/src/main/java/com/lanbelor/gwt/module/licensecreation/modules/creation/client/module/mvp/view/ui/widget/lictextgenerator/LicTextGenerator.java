/*
 * Declares the view contract for building license request text and wiring its generate-and-submit
 * and retry-download buttons.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextgenerator;

import com.google.gwt.event.dom.client.ClickHandler;

public interface LicTextGenerator {
    String generateLicenseText();

    void addGenerateAndSubmitHandler(ClickHandler click);
    void addRetryDownloadHandler(ClickHandler click);
}
