/*
 * Exposes the patient search module icon as an SVG resource through a generated bundle.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesPatientSearch extends ClientBundle {
    /**
     * This is a single generated instance that every caller shares.
     */
    ResourceImagesPatientSearch ACCESS = GWT.create(ResourceImagesPatientSearch.class);

    /**
     * The SVG file is resolved relative to this interface's package.
     */
    @Source(value = "iconPatientSearch.svg")
    public SVGResource moduleIcon();
}
