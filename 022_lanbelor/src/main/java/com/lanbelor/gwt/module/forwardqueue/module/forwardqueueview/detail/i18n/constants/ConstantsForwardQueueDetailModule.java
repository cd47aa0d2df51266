/*
 * GWT i18n constants for the detail module's tooltip and description, English by default; ACCESS
 * holds the implementation generated by GWT.create.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

@LocalizableResource.DefaultLocale("en")
public interface ConstantsForwardQueueDetailModule extends Constants {
	
	static final ConstantsForwardQueueDetailModule ACCESS = GWT.create(ConstantsForwardQueueDetailModule.class);
	
	String forwardQueueDetailModuleToolTip();
	
	String forwardQueueDetailModuleDescription();
	
}
