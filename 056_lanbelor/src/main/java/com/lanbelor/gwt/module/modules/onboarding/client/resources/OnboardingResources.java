/*
 * Bundles the onboarding module's SVG icon, which GWT resolves from images/iconOnboarding.svg
 * relative to this package, behind one shared ACCESS instance.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface OnboardingResources extends ClientBundle {

    OnboardingResources ACCESS = GWT.create(OnboardingResources.class);

    @Source("images/iconOnboarding.svg")
    SVGResource moduleIcon();

}
