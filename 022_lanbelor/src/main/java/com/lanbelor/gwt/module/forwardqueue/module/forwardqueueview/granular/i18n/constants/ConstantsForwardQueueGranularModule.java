/*
 * Declares localizable keys for this module's tooltip and description, with English as the default
 * locale. ACCESS holds the one implementation built by GWT.create.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

@LocalizableResource.DefaultLocale("en")
public interface ConstantsForwardQueueGranularModule
extends Constants
{
	/**
	 * Fields
	 */
	ConstantsForwardQueueGranularModule ACCESS = GWT.create(ConstantsForwardQueueGranularModule.class);

	/**
	 * String forwardQueueGranularModuleToolTip()
	 */
	String forwardQueueGranularModuleToolTip();

	/**
	 * String forwardQueueGranularModuleDescription()
	 */
	String forwardQueueGranularModuleDescription();
}
