package com.lanbelor.gwt.module.intercommunication.client.consentmanagement;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * The small consent manager that the consent management module hands to other modules (e.g. to show
 * the consent of a document in the document search).
 */
public interface MiniConsentManager extends IsWidget {

	/**
	 * Shows the consent of the document.
	 */
	void setDocument(DocumentClientDto document);

	void onLanguageChange(LanguageEvent languageEvent);
}
