/*
 * Localizable message bundle for this module, with English as the default locale. It declares no
 * messages, and ACCESS holds the instance built by GWT.create.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesForwardQueueGranularModule
extends Messages
{
	/**
	 * Fields
	 */
	MessagesForwardQueueGranularModule ACCESS = GWT.create(MessagesForwardQueueGranularModule.class);
}
