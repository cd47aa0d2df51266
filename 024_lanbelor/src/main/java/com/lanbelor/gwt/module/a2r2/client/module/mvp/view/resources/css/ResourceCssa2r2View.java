/*
 * Maps the CSS class names in the A2R2 view stylesheet to Java accessors, each returning the
 * runtime name GWT assigns to the selector named in its annotation.
 */
package com.lanbelor.gwt.module.a2r2.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS resource interface for the A2R2 view.
 */
public interface ResourceCssa2r2View extends CssResource {

	@ClassName("test-layout")
	String testLayout();

	@ClassName("root-margin")
	String rootMargin();

	@ClassName("display-none")
	String displayNone();

	@ClassName("combobox")
	String combobox();

	@ClassName("patient-table")
	String patientTable();
}
