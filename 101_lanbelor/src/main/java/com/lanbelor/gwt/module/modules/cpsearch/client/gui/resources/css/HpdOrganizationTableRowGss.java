/*
 * Typed accessors for the classes in the organization row stylesheet. Each method returns the
 * runtime class name GWT assigns to the class in its @ClassName annotation, so widgets can apply
 * styles without literal strings.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface HpdOrganizationTableRowGss extends CssResource {

	/**
	 * Accessor names need not match their classes: documentRow() resolves organizationRow, and
	 * linkDefaultFormat() resolves linkDefault.
	 */
	@ClassName("organizationRow")
	String documentRow();

	@ClassName("organizationImage")
	String organizationImage();
	
	@ClassName("mapImage")
	String mapImage();
	
	@ClassName("galleryImage")
	String galleryImage();
	
	@ClassName("selectedRow")
	String selectedRow();
	
	@ClassName("rowStyleDefault")
	String rowStyleDefault();
	
	@ClassName("rowStyleCenter")
	String rowStyleCenter();
	
	@ClassName("nameStyle")
	String nameStyle();
	
	@ClassName("departmentStyle")
	String departmentStyle();

	@ClassName("gridStyleIcon")
	String gridStyleIcon();

	@ClassName("addressIcon")
	String addressIcon();

	@ClassName("telecomIcon")
	String telecomIcon();
	
	@ClassName("linkDefault")
	String linkDefaultFormat();

	@ClassName("buttonStyleDefault")
	String buttonStyleDefault();
	
	@ClassName("popupHeader")
	String popupHeader();
}
