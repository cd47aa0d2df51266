/*
 * Declares the CSS resource for a consultation view stylesheet at DEFAULT_CSS_PATH and maps one
 * class name, test-layout, to an accessor.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssConsultationView extends CssResource {

	public static final String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/documentsearch/base/client/gui/consultation/resources/css/ConsultationView.css";

	@ClassName("test-layout")
	public String testLayout();

}
