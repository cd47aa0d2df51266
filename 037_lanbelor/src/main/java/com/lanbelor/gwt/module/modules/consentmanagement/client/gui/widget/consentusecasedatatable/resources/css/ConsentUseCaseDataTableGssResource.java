/*
 * Maps the stylesheet's consentUseCaseDataTable class to a method that returns its compiled class
 * name.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ConsentUseCaseDataTableGssResource extends CssResource
{
	@ClassName("consentUseCaseDataTable")
	String consentUseCaseDataTable();
}
