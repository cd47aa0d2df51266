/*
 * Localized message bundle for the module, defaulting to English; it declares no message methods,
 * only the ACCESS instance generated by GWT.create.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesLicenseCreationModule extends Messages{
    public static final MessagesLicenseCreationModule ACCESS = GWT.create(MessagesLicenseCreationModule.class);

}
