/*
 * Fills a menu link's drop-down with the languages LanguageManager reports and switches the client
 * language on a click. onLanguageChange relabels the link and rebuilds the entries. A click runs
 * changeLanguage, which loads the chosen language and then fires a LanguageChangeEvent on the bus.
 * Until the first onLanguageChange call, the drop-down stays empty.
 */
package com.lanbelor.gwt.material.language;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialLink;

/**
 * Menu entry that opens the list of the languages the server offers. Choosing one loads its texts
 * and fires a {@link LanguageChangeEvent} to all.
 */
public class SpiritMaterialMenuLanguageChooser extends MaterialLink implements LanguageListener {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected MaterialDropDown<Object> dropDownLanguages = new MaterialDropDown<Object>();

	public SpiritMaterialMenuLanguageChooser() {
		setText("Language");
		dropDownLanguages.setConstrainWidth(false);
		add(dropDownLanguages);
	}

	/**
	 * Shows the menu text in the new language and lists the offered languages again.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// A missing event or missing properties leave the text and the entries unchanged.
		if (languageEvent == null || languageEvent.getLanguageProperties() == null) {
			return;
		}
		setText(languageEvent.getLanguageProperties().getString("general.language"));

		// Clearing first keeps each language change from appending a second copy of every entry.
		dropDownLanguages.clear();
		for (final Language language : LanguageManager.getInstance().getAvailableLanguages()) {
			// The label is the language's value, or its code when the value is null.
			MaterialLink linkLanguage = new MaterialLink(language.getValue() != null ? language.getValue() : language.getCode());
			linkLanguage.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// The loop variable is final, so each link's handler captures its own language
					// and switches to that code.
					changeLanguage(language.getCode());
				}
			});
			dropDownLanguages.add(linkLanguage);
		}
	}

	protected void changeLanguage(String languageCode) {
		final LanguageManager languageManager = LanguageManager.getInstance();
		// The code must be selected before loadLanguage, which is given no code of its own.
		languageManager.setSelectedLanguage(languageCode);
		languageManager.loadLanguage(new AsyncCallback<LanguageProperties>() {
			@Override
			public void onFailure(Throwable caught) {
				// A failed load is only logged and fires no event, although the code stays
				// selected.
				clientFactory.getLogger().error("SpiritMaterialMenuLanguageChooser::changeLanguage " + caught.getMessage());
			}

			@Override
			public void onSuccess(LanguageProperties languageProperties) {
				LanguageEvent language = languageManager.getLanguageAsEvent();
				// If the manager returns no event, the change still fires with the loaded
				// properties, the default direction and a null code.
				HasDirection.Direction direction = (language != null) ? language.getDirection() : HasDirection.Direction.DEFAULT;
				String code = (language != null) ? language.getLanguageCode() : null;
				clientFactory.getEventBus().fireEvent(new LanguageChangeEvent(code, direction, languageProperties));
			}
		});
	}
}
