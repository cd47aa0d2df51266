package com.lanbelor.gwt.module.intercommunication.client.consentmanagement;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * The consent management's widget that other modules embed to edit the consents of one document.
 */
public interface MiniConsentManager extends IsWidget, LanguageListener {

	void setDocument(DocumentClientDto document);
}
