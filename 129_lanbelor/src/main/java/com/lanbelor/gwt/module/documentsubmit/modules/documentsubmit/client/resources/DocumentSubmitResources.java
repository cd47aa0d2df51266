/*
 * Client bundle that holds the module's icon. ACCESS is its generated instance, and moduleIcon()
 * gives the SVG file as an SVGResource.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSubmitResources extends ClientBundle {

    static final DocumentSubmitResources ACCESS = GWT.create(DocumentSubmitResources.class);

    @Source("images/iconDocumentSubmit.svg")
    SVGResource moduleIcon();
}
