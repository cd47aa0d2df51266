/*
 * Gives typed access to the view's CSS classes; each method returns the runtime class name that
 * GWT assigns to the hyphenated selector named in its annotation.
 */
package com.lanbelor.gwt.module.hpdpractitioneredit.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface HpdEditViewCssResource extends CssResource {

	@ClassName ("root-margin")
	String rootMargin();

	@ClassName ("display-none")
	String displayNone();

	@ClassName ("combobox")
	String combobox();

	@ClassName ("clearfilter-button")
	String clearFilterButton();

	@ClassName ("organization-table")
	String organizationTable();

}
