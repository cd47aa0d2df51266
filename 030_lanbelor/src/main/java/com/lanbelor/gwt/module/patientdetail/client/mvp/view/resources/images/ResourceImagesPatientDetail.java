/*
 * Bundles the patient detail module's SVG icon as a GWT client resource, reached through the
 * shared ACCESS instance.
 */
package com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesPatientDetail extends ClientBundle {
	
	/**
	 * GWT.create supplies the bundle implementation once, and callers share it.
	 */
	ResourceImagesPatientDetail ACCESS = GWT.create( ResourceImagesPatientDetail.class );
	
	@Source("iconPatientDetail.svg")
	SVGResource moduleIcon();
	
	
}
