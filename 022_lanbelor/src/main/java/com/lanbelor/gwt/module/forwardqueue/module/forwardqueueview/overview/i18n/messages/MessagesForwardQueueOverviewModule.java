/*
 * GWT Messages interface for the overview module, English by default; it declares no message
 * methods, only the shared ACCESS instance.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesForwardQueueOverviewModule extends Messages
{
	MessagesForwardQueueOverviewModule ACCESS = GWT.create(MessagesForwardQueueOverviewModule.class);
}
