/*
 * GWT Constants interface whose methods return localized texts for the overview module's tooltip
 * and description, with English as the default locale.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

@LocalizableResource.DefaultLocale("en")
public interface ConstantsForwardQueueOverviewModule extends Constants
{
	/**
	 * Shared instance made by GWT.create, which callers use instead of creating their own.
	 */
	ConstantsForwardQueueOverviewModule ACCESS = GWT.create(ConstantsForwardQueueOverviewModule.class);
	
	// Forward Queue Module
	String forwardQueueOverviewModuleToolTip();
	String forwardQueueOverviewModuleDescription();
}
