/*
 * Exposes the GWT-generated message bundle of the transaction log detail module through ACCESS,
 * with English as the default locale. The interface declares no message methods of its own.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * Contains all message string for this module.
 *
 */
@LocalizableResource.DefaultLocale("en")
public interface MessagesTransactionlogDetailModule extends Messages {

    public static final MessagesTransactionlogDetailModule ACCESS = GWT.create(MessagesTransactionlogDetailModule.class);

}
