/*
 * Declares the GWT client bundle that supplies the module entry stylesheet, loaded from the path
 * fixed in the stylesheet interface.
 */
package com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry.resources.css.ResourceGssModuleEntry;

public interface ResourcesModuleEntry extends ClientBundle {

	public static final ResourcesModuleEntry INSTANCE = GWT.create(ResourcesModuleEntry.class);
	
	@Source(ResourceGssModuleEntry.DEFAULT_GSS_PATH)
	ResourceGssModuleEntry gss();
	
	
}
