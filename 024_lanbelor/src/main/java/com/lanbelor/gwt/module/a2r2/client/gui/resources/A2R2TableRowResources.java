/*
 * Declares the GWT client bundle that supplies the table row stylesheet. INSTANCE is created once
 * by deferred binding, and gss() exposes the stylesheet's class names.
 */
package com.lanbelor.gwt.module.a2r2.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.a2r2.client.gui.resources.css.A2R2TableRowGss;

public interface A2R2TableRowResources extends ClientBundle {

	/** STATIC (SINGELTON) **/

	public final static A2R2TableRowResources INSTANCE = GWT.create(A2R2TableRowResources.class);

	/** INSTANCE **/

	@Source ("css/A2R2TableRow.gss")
	public A2R2TableRowGss gss ();

}
