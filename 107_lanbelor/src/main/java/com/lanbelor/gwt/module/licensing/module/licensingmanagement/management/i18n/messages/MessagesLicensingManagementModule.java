package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * This interface is used to manage the messages for this module.
 *
 */
@LocalizableResource.DefaultLocale("en")
public interface MessagesLicensingManagementModule extends Messages
{
    /**
     * Shared generated instance; no message methods are declared yet, so it supplies no texts.
     */
    public MessagesLicensingManagementModule ACCESS = GWT.create(MessagesLicensingManagementModule.class);

}
