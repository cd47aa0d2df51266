/*
 * Gives typed access to the table stylesheet. Each method returns the class name that GWT links to
 * the CSS class named in its @ClassName, for use when styling the table's elements.
 */
package com.lanbelor.gwt.module.cplocate.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CareProviderTableGss extends CssResource {

	@ClassName("galleryImage")
	String galleryImage();

	@ClassName("mapImage")
	String mapImage();

	@ClassName("buttonStyleDefault")
	String buttonStyleDefault();

	@ClassName("gridStyleIcon")
	String gridStyleIcon();

	@ClassName("nameStyle")
	String nameStyle();

	@ClassName("organizationImage")
	String organizationImage();

	@ClassName("rowStyleDefault")
	String rowStyleDefault();

	@ClassName("rowStyleCenter")
	String rowStyleCenter();

	@ClassName("chip")
	String chip();
}
