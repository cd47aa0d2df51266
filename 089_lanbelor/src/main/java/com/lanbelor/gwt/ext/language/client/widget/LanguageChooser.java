/*
 * Singleton combo box that lists languages from a local store, loads the active language's
 * properties through LanguageLoaderService and reports the result to registered
 * LanguageChangeListener objects. The constructor chooses the start code from a cookie, otherwise
 * the given default, otherwise LanguageConstants.DEFAULT, then starts a load whose reply goes to
 * onLanguageInitialRecieve. Each later selection starts a load whose reply goes to
 * onLanguageChange and stores the choice in cookies for a week. Each loader captures the Language
 * selected when it was created and drops its reply if the selection changed since, so a slower
 * older reply cannot replace a newer choice. Listeners added after a reply arrives do not receive
 * it.
 */
package com.lanbelor.gwt.ext.language.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.gwtext.client.core.Template;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.SimpleStore;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.form.event.ComboBoxListenerAdapter;
import com.lanbelor.gwt.ext.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageConstants;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LanguageChooser extends ComboBox {
	private static LanguageChooser instance = null;
	private List<LanguageChangeListener> language_change_listener = new ArrayList<LanguageChangeListener>();
	private Language selected_language = null;
	private LanguageProperties main_language_properties = null;

	/**
	 * Only the first successful call uses the arguments; later calls return the existing instance
	 * unchanged. If construction throws, null is returned and the next call tries again.
	 */
	public static LanguageChooser getInstance(String path, 
			Object[] default_language, 
			String file,
			Object[][] languages) {
		if (instance == null) {
			synchronized (LanguageChooser.class) {
				if (instance == null) {
					try {
						instance = new LanguageChooser(path, default_language, file, languages);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return instance;
	}
	
	private LanguageChooser(final String path, 
			Object[] default_language, 
			final String file, 
			Object[][] languages) {
		// The rows of languages must match the column layout in LanguageConstants.FIELDS.
		Store store = new SimpleStore(LanguageConstants.FIELDS, languages);
		store.load();
		
		// {abbr} and {country} are filled from each record, so every row needs an image named by
		// its abbr.
		Template template = new Template("<div class=\"x-combo-list-item\"><img src=\"Spirit/images/country/{abbr}.gif\"> {country}<div class=\"x-clear\"></div></div>");
		
		this.setMinChars(1);
		this.setFieldLabel("Countries");
		this.setStore(store);
		this.setDisplayField("country");
		// LOCAL mode filters and type-ahead matches against the in-memory store without server
		// requests.
		this.setMode(ComboBox.LOCAL);
		this.setTriggerAction(ComboBox.ALL);
		this.setEmptyText("Select Country");
		this.setTypeAhead(true);
		this.setSelectOnFocus(true);
		this.setWidth(200);
		this.setResizable(true);
		this.setTpl(template);
		this.setTitle("Countries");
		
		// Shows the country saved by a previous selection; with no cookie, the empty text is
		// displayed instead.
		String country = Cookies.getCookie("selectedLanguageCountry");
		if (country != null) {
			this.setValue(country);
		}
		String code = Cookies.getCookie("selectedLanguageCode");
		// Element 2 of the default array is taken as the code.
		if (code == null && default_language == null) {
			code = (String)LanguageConstants.DEFAULT[2];
		} else if (code == null) {
			code = (String)default_language[2];
		}

		final String language_code = code;

		GWT.log(this.getClass().getName() + " load language " + path + "/" + code + "/" + file, null);
		// Must be set before the MainLanguageLoader is created, because the loader captures
		// selected_language at construction. The icon stays null and the country is null when
		// there is no cookie.
		this.selected_language = new Language().setResult(null, country, language_code);
		LanguageLoaderService.Util.getInstance().loadLanguage(file, path, file, language_code, 
				new LoggingCallback<LanguageProperties>(new MainLanguageLoader()));
		
		this.addListener(new ComboBoxListenerAdapter() {
			public void onSelect(ComboBox comboBox, Record record, int index) {
				// A new object is created on every selection, so the identity check in the loaders
				// tells replies apart even when the same language is picked twice.
				selected_language = new Language().setResult(record);
				LanguageLoaderService.Util.getInstance().loadLanguage(file, path, file, selected_language.getCode(),
						new LoggingCallback<LanguageProperties>(new ChangeLanguageLoader()));
				
				Date now = new Date();				
				
				long nowLong = now.getTime();
				nowLong += 7L * 24L * 60L * 60L * 1000L; // Add one week in milliseconds
				now.setTime(nowLong);
				
				// These cookies are read back by the constructor on the next page load.
				Cookies.setCookie("selectedLanguageCountry", selected_language.getCountry(), now);
				Cookies.setCookie("selectedLanguageCode", selected_language.getCode(), now);
			}
		});
	}
	
	/**
	 * Delivers the first load's result to onLanguageInitialRecieve.
	 */
	class MainLanguageLoader implements AsyncCallback<LanguageProperties> {
		private final Language language = selected_language;

		/**
		 * A failure leaves main_language_properties unchanged and notifies no listener.
		 */
		public void onFailure(Throwable caught) {
		}

		public void onSuccess(LanguageProperties result) {
			// A reply for a language that is no longer selected is ignored.
			if (language != selected_language) {
				return;
			}
			main_language_properties = result;
			provideMainLanguageProperties(language, HasDirection.Direction.LTR, main_language_properties);
		}
	}
	
	/**
	 * Same guard as MainLanguageLoader, but its reply goes to onLanguageChange.
	 */
	class ChangeLanguageLoader implements AsyncCallback<LanguageProperties> {
		private final Language language = selected_language;

		public void onFailure(Throwable caught) {
		}

		public void onSuccess(LanguageProperties result) {
			if (language != selected_language) {
				return;
			}
			// Replaces the properties from the initial load, so getMainLanguageProperties always
			// returns the latest accepted reply.
			main_language_properties = result;
			provideChange(language, HasDirection.Direction.LTR, main_language_properties);
		}
	}
		
	public void addLanguageChangeListener(LanguageChangeListener listener) {
		language_change_listener.add(listener);
	}
	
	public void removeLanguageChangeListener(LanguageChangeListener listener) {
		language_change_listener.remove(listener);
	}

	public Language getSelectedLanguage() {
		return selected_language;
	}
	
	/**
	 * Null until the first accepted reply arrives.
	 */
	public LanguageProperties getMainLanguageProperties() {
		return main_language_properties;
	}
	
	/**
	 * The direction is always LTR, as passed by both loaders.
	 */
	private void provideMainLanguageProperties(Language language, HasDirection.Direction direction, 
			LanguageProperties main_language_properties) {
		GWT.log(this.getClass().getName() + " provide initial language", null);
		for (LanguageChangeListener listener : language_change_listener) {
			listener.onLanguageInitialRecieve(language.getCode(), direction, main_language_properties);
		}
	}
	
	private void provideChange(Language language, HasDirection.Direction direction, 
			LanguageProperties main_language_properties) {
		GWT.log(this.getClass().getName() + " provide language change " + language.getCountry(), null);
		for (LanguageChangeListener listener : language_change_listener) {
			listener.onLanguageChange(language.getCode(), direction, main_language_properties);
		}
	}
}
