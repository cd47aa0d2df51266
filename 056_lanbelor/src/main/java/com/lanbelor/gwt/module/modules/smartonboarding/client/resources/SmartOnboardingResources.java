/*
 * Bundles the module icon for GWT. ACCESS is made by GWT.create, and moduleIcon() returns
 * images/iconSmartOnboarding.svg as an SVGResource.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Container for image resources.
 */
public interface SmartOnboardingResources extends ClientBundle {

	SmartOnboardingResources ACCESS = GWT.create(SmartOnboardingResources.class);

	@Source("images/iconSmartOnboarding.svg")
	SVGResource moduleIcon();
}
