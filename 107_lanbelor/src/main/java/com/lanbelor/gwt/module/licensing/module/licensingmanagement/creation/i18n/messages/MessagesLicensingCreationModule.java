/*
 * Declares a GWT Messages interface for the licensing creation module, defaulting to English, with
 * one shared instance created through GWT.create.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesLicensingCreationModule extends Messages
{
	static final MessagesLicensingCreationModule ACCESS = GWT.create(MessagesLicensingCreationModule.class);
	
}
