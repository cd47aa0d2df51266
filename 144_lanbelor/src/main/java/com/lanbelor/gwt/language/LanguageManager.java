package com.lanbelor.gwt.language;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.InitialLanguageRsp;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRq;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRsp;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the language of the client application: the selected language and its texts (language
 * properties), loaded from the LanguageLoaderService for the modules to load.
 */
public class LanguageManager {

	private static LanguageManager instance = null;

	protected Language languageSelected = null;
	protected LanguageProperties languageProperties = null;
	protected List<String> modulesToLoad = new ArrayList<String>();
	protected List<Language> availableLanguages = new ArrayList<Language>();

	protected LanguageManager() {
	}

	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/**
	 * The selected language; null until one is selected or loaded.
	 */
	public Language getLanguageSelected() {
		return languageSelected;
	}

	/**
	 * Selects the language of the given code (e.g. "de") for the next load.
	 */
	public void setSelectedLanguage(String languageCode) {
		this.languageSelected = new Language(languageCode, languageCode, null);
	}

	/**
	 * Sets the ids of the modules whose texts are loaded, e.g. "General".
	 */
	public void setModulesToLoadById(List<String> modulesToLoad) {
		this.modulesToLoad = modulesToLoad;
	}

	/**
	 * The languages the server offers, as it named them with the last load; empty until loaded.
	 */
	public List<Language> getAvailableLanguages() {
		return availableLanguages;
	}

	/**
	 * The loaded texts; null until loaded.
	 */
	public LanguageProperties getLanguageProperties() {
		return languageProperties;
	}

	/**
	 * Loads the texts of the modules to load in the selected language (the server's default
	 * language while none is selected) and keeps them with the language the server answered.
	 */
	public void loadLanguage(final AsyncCallback<LanguageProperties> callback) {
		String languageCode = (languageSelected != null) ? languageSelected.getCode() : null;

		LanguageLoaderService.Util.getInstance().loadModulesLanguage(new LoadLanguageRq(modulesToLoad, languageCode),
				new AsyncCallback<LoadLanguageRsp>() {

					@Override
					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					@Override
					public void onSuccess(LoadLanguageRsp result) {
						languageProperties = result.getLanguageProperties();
						if (result.getAvailableLanguages() != null) {
							availableLanguages = result.getAvailableLanguages();
						}
						if (result.getLanguage() != null) {
							languageSelected = result.getLanguage();
						}
						callback.onSuccess(languageProperties);
					}
				});
	}

	/**
	 * The initial load of an application: the texts of the modules to load in the selected language (the server's
	 * default language while none is selected), kept as loadLanguage keeps them.
	 */
	public void loadInitialLanguage(final AsyncCallback<InitialLanguageRsp> callback) {
		loadLanguage(new AsyncCallback<LanguageProperties>() {

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(LanguageProperties result) {
				callback.onSuccess(new InitialLanguageRsp(result));
			}
		});
	}

	/**
	 * The current language as LanguageEvent, or null while no language is selected or loaded.
	 */
	public LanguageEvent getLanguageAsEvent() {
		if (languageSelected == null && languageProperties == null) {
			return null;
		}

		final Language language = languageSelected;
		final LanguageProperties properties = languageProperties;

		return new LanguageEvent() {

			@Override
			public String getLanguageCode() {
				return (language != null) ? language.getCode() : null;
			}

			@Override
			public HasDirection.Direction getDirection() {
				return (language != null && language.getDirection() != null) ? HasDirection.Direction.valueOf(language.getDirection())
						: HasDirection.Direction.DEFAULT;
			}

			@Override
			public LanguageProperties getLanguageProperties() {
				return properties;
			}
		};
	}
}
