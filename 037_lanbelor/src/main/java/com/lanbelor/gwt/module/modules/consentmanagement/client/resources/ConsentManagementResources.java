/*
 * Client bundle for the consent management module's SVG icon; ACCESS is the GWT.create instance,
 * and moduleIcon() resolves images/iconConsentManagement.svg relative to this package.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ConsentManagementResources extends ClientBundle {

	public final static ConsentManagementResources ACCESS = GWT.create(ConsentManagementResources.class);

	@Source("images/iconConsentManagement.svg")
	SVGResource moduleIcon();

}
