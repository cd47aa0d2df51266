/*
 * Maps each CSS class in the module entry stylesheet to a method, so widgets ask the bundle for
 * class names rather than writing them literally, since GWT may rename them.
 */
package com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssModuleEntry extends CssResource {

	
	public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/startpage/client/gui/widget/entry/resources/css/ModuleEntry.gss";

	@ClassName("moduleEntry")
	String moduleEntry();

	@ClassName("panelIcon")
	String panelIcon();

	@ClassName("panelInformation")
	String panelInformation();

	@ClassName("moduleName")
	String moduleName();
	
	@ClassName("moduleDescription")
	String moduleDescription();
	
	@ClassName("moduleIcon")
	String moduleIcon();
	
}
