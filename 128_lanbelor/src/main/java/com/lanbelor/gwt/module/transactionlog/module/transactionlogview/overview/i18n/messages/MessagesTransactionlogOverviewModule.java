/*
 * Localized message interface for the overview module, with English as the default. It declares no
 * messages yet, so ACCESS only supplies the generated shared instance.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesTransactionlogOverviewModule extends Messages {
		
	MessagesTransactionlogOverviewModule ACCESS = GWT.create(MessagesTransactionlogOverviewModule.class);
}
