/*
 * Declares a GWT ClientBundle whose generated implementation loads ConsentWindow.gss and exposes
 * it through gss(), typed as the consent window style interface.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.css.ResourceGssConsentWindow;

public interface ResourcesConsentWindow extends ClientBundle
{
	@Source("com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/windows/resources/css/ConsentWindow.gss")
	public ResourceGssConsentWindow gss();
}
