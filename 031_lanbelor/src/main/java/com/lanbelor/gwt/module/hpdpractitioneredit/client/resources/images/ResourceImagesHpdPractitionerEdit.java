/*
 * A GWT ClientBundle for the module's SVG icon, served from the shared ACCESS instance as an
 * SVGResource from the vectomatic library.
 */
package com.lanbelor.gwt.module.hpdpractitioneredit.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesHpdPractitionerEdit extends ClientBundle {
	/**
	 * GWT.create runs once when the interface's constants are initialised, so all callers share
	 * one generated bundle.
	 */
	ResourceImagesHpdPractitionerEdit ACCESS = (ResourceImagesHpdPractitionerEdit) GWT.create(ResourceImagesHpdPractitionerEdit.class);

	@Source("iconHpdPractitionerEdit.svg")
	SVGResource moduleIcon();

}
