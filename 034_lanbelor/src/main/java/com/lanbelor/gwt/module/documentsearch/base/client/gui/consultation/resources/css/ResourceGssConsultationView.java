/*
 * Declares the GSS resource for the consultation view stylesheet at DEFAULT_GSS_PATH. Each
 * accessor returns the class name given in its @ClassName annotation for a stepper, data panels,
 * rows, headers, a notice and a control panel.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssConsultationView extends CssResource {

	/**
	 * The path is relative to the classpath and names a .gss file, unlike the .css path in the
	 * sibling resource.
	 */
	public final static String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/documentsearch/base/client/gui/consultation/resources/css/ConsultationView.gss";

	@ClassName("data-stepper")
	public String dataStepper();

	@ClassName("step-body-wrapper")
	public String stepBodyWrapper();

	@ClassName("data-panel")
	public String dataPanel();

	@ClassName("data-row")
	public String dataRow();

	@ClassName("data-header")
	public String dataHeader();

	@ClassName("data-sub-header")
	public String dataSubHeader();

	@ClassName("data-notice")
	public String dataNotice();


	@ClassName("control-panel")
	public String controlPanel();

}
