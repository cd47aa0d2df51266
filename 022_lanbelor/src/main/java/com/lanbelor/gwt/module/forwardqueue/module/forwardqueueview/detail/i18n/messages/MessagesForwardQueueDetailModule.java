/*
 * GWT i18n messages interface for the detail module with English as default locale; it declares no
 * message methods, only the ACCESS instance from GWT.create.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.i18n.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface MessagesForwardQueueDetailModule extends Messages {

  static final MessagesForwardQueueDetailModule ACCESS = GWT.create(MessagesForwardQueueDetailModule.class);
  

}
