/*
 * Maps each CSS class in A2R2TableRow.gss to an accessor whose @ClassName value fixes the name
 * used in the stylesheet. Callers get the instance from A2R2TableRowResources.INSTANCE.gss().
 */
package com.lanbelor.gwt.module.a2r2.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface A2R2TableRowGss extends CssResource {

	/** INSTANCE **/

	@ClassName ("document-row")
	public String documentRow ();

	@ClassName ("document-image")
	public String documentImage ();

	@ClassName ("document-description")
	public String documentDescription ();

	@ClassName ("contextMenuButton")
	public String contextMenuButton ();

	@ClassName ("statusImagePanel")
	public String statusImagePanel ();

	@ClassName ("statusImage")
	public String statusImage ();

	@ClassName ("selectedRow")
	public String selectedRow ();

}
