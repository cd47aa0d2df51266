package com.lanbelor.gwt.language.client.widget;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A small application or context independent component with a widget to choose a
 * language. You can get the result by the function addLanguageChangeListener
 * and inherit the LanguageChangeListener interface.
 * 
 * <br>
 * 
 * @see {@link com.lanbelor.gwt.language.client.dataobject.Language }
 * @see {@link LanguageChangeListener }
 * @see {@link LanguageProperties }
 */
public class LanguageChooser extends SpiritSortableListBox {

	private List<LanguageChangeListener> language_change_listener = new ArrayList<LanguageChangeListener>();
	private String selected_language_code = null;
	private HasDirection.Direction selected_language_direction = null;
	private LanguageProperties main_language_properties = null;

	private String applicationName = null;
	private String path = null;
	private String file = null;

	private Language[] languages = null;
	private String default_language = null;

	private boolean use_explicit_default = false;

	private static final String COOKIE_LANGUAGE_CODE = "selectedLanguageCode";

	/**
	 * This looks for a language cookie, else the browser information will used !<br/>
	 * <font color="#ff0000">Attention, no safety-critical applications!</font>
	 */
	public LanguageChooser(Language[] languages, String default_language) {
		// As in CountryChooser, the items are built before any field is set.
		super("languageChooser", false, createListBoxItems(languages));
		this.languages = languages;
		this.default_language = default_language;
		// This constructor never loads properties and never adds a change handler, so listeners
		// get no callbacks from it.
		if (languages == null) {
			return;
		}

		// Get cookie if available
		String code = Cookies.getCookie(COOKIE_LANGUAGE_CODE);

		String browser_language = getBrowserLanguage();
		// Language cookie not found
		if (code == null || code.length() == 0) {
			// get browser language
			if (browser_language != null) {
				// Only the part before the dash is kept, for example "de-AT" gives "de".
				if (browser_language.indexOf("-") != -1) {
					code = browser_language.substring(0,
							browser_language.indexOf("-"));
				} else {
					// The tag goes through getLanguage, which falls back to "en" when nothing
					// matches.
					code = getLanguage(browser_language).getCode();
				}
			} else {
				code = default_language;
			}
		}

		sort();
		if (!selectLanguage(code)) {
			selectLanguage(default_language);
			// code is assigned here and stored below.
			code = default_language;
		}
		selected_language_direction = HasDirection.Direction.valueOf(
				getLanguage(code).getDirection());
		selected_language_code = code;
	}

	/**
	 * This looks for a language cookie, else the browser information will used !<br/>
	 * <font color="#ff0000">Attention, no safety-critical applications!</font>
	 */
	public LanguageChooser(String applicationName, String path, String file,
			Language[] languages, String default_language) {
		super("languageChooser", false, createListBoxItems(languages));
		this.applicationName = applicationName;
		this.path = path;
		this.file = file;

		this.languages = languages;
		this.default_language = default_language;
		if (languages == null) {
			return;
		}

		// Get cookie if available
		String code = Cookies.getCookie(COOKIE_LANGUAGE_CODE);

		String browser_language = getBrowserLanguage();
		// Language cookie not found
		if (code == null || code.length() == 0) {
			// get browser language
			if (browser_language != null) {
				if (browser_language.indexOf("-") != -1) {
					code = browser_language.substring(0,
							browser_language.indexOf("-"));
				} else {
					code = getLanguage(browser_language).getCode();
				}
			} else {
				code = default_language;
			}
		}

		sort();
		if (!selectLanguage(code)) {
			selectLanguage(default_language);
			code = default_language;
		}

		selected_language_code = code;
		// get initial LanguageProperties
		LanguageLoaderService.Util.getInstance().loadLanguage(applicationName,
				path, file, code,
				new MessagePopupCallback(new MainLanguageLoader()));

		addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				selected_language_code = getSelectedValue();

				// Direction.valueOf needs the direction attribute to be exactly a constant name,
				// such as "LTR" or "RTL". If it is not, it throws.
				selected_language_direction = HasDirection.Direction
						.valueOf(getLanguage(selected_language_code)
								.getDirection());

				LanguageLoaderService.Util.getInstance().loadLanguage(
						LanguageChooser.this.applicationName, LanguageChooser.this.path,
						LanguageChooser.this.file,
						selected_language_code,
						new MessagePopupCallback(new ChangeLanguageLoader()));
				// The cookie is written at once, not after the load succeeds, so a failed load
				// still keeps the new code.
				writeLanguageCookie(selected_language_code);
			}
		});
		writeLanguageCookie(code);

		selected_language_direction = HasDirection.Direction.valueOf(
				getLanguage(code).getDirection());
		selected_language_code = code;
	}

	/**
	 * Index 0 is an empty entry, so a list of n languages has n + 1 items.
	 */
	private static List<SpiritListBoxItem> createListBoxItems(Language[] languages) {

		if (languages == null || languages.length == 0) {

			return null;
		}

		List<SpiritListBoxItem> items = new ArrayList<>();

		// Add an empty line
		items.add(new SpiritListBoxItem("", "", null));

		for (int i = 0; i < languages.length; i++) {

			items.add(new SpiritListBoxItem(languages[i].getValue(),
					languages[i].getCode(), null));
		}

		return items;
	}

	/**
	 * Handle method is called by the {@link CountryChooser}
	 * to change the languages list; null restores all languages.
	 * 
	 * @param _languages
	 * 
	 */
	public void initLanguage(Language[] _languages) {
		// A null list means the country was cleared, and the full list is rebuilt.
		if (_languages == null) {
			initAllLanguage();
			return;
		}

		this.clear();
		this.addItem("", "");
		for (int i = 0; i < _languages.length; i++) {
			addItem(_languages[i].getValue(), _languages[i].getCode());
		}
		sort();
		// With exactly one language, index 1 is its only real entry (index 0 is the empty line),
		// so it is chosen automatically.
		if (_languages.length == 1) {
			setSelectedIndex(1);
			// The direction is updated here as well, so listeners get the direction of this
			// language.
			selected_language_code = getValue(getSelectedIndex());
			selected_language_direction = HasDirection.Direction
					.valueOf(getLanguage(selected_language_code).getDirection());

			LanguageLoaderService.Util.getInstance().loadLanguage(
					applicationName,
					path,
					file,
					selected_language_code,
					new MessagePopupCallback(new ChangeLanguageLoader()));
			writeLanguageCookie(selected_language_code);
		} else {
			// With several languages, the previous choice is kept only if the new list still has
			// it. Otherwise nothing is loaded and the selection is left as it is.
			if (!selectLanguage(selected_language_code)) {
				return;
			}

			LanguageLoaderService.Util.getInstance().loadLanguage(
					applicationName,
					path,
					file,
					selected_language_code,
					new MessagePopupCallback(new ChangeLanguageLoader()));
			writeLanguageCookie(selected_language_code);
		}

	}

	private void initAllLanguage() {
		// The current code is read before clear() so it can be selected again after the rebuild.
		String code = getValue(getSelectedIndex());
		this.clear();
		this.addItem("", "");
		// Uses the full list given to the constructor, which must not be null here.
		for (int i = 0; i < languages.length; i++) {
			addItem(languages[i].getValue(), languages[i].getCode());
		}
		sort();
		selectLanguage(code);
	}

	/**
	 * This selects the entry with the given code.
	 */
	private boolean selectLanguage(String code) {
		for (int i = 0; i < getItemCount(); i++) {
			if ((getValue(i)).equals(code)) {
				setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * A miss falls back to "en", and then to the first language in the list.
	 */
	private Language getLanguage(String code) {
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].getCode().equals(code))
				return languages[i];
		}
		if (!"en".equals(code)) {
			return getLanguage("en");
		}
		return languages[0];
	}

	/**
	 * Write Cookie on the client side.
	 * 
	 * @param selected_language_code
	 */
	private void writeLanguageCookie(String selected_language_code) {
		Date now = new Date();
		long nowLong = now.getTime();
		// 7 days cookie persistence
		nowLong = nowLong + (7 * 24L * 60 * 60 * 1000);
		now.setTime(nowLong);
		Cookies.setCookie(COOKIE_LANGUAGE_CODE, selected_language_code, now);
	}

	class MainLanguageLoader implements AsyncCallback<LanguageProperties> {

		private final String code = selected_language_code;

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(LanguageProperties result) {
			// The code is taken when the request is sent; a reply for another code is ignored.
			if (Objects.equals(code, selected_language_code)) {
				provideMainLanguageProperties(code, result);
			}
		}
	}

	class ChangeLanguageLoader implements AsyncCallback<LanguageProperties> {

		private final String code = selected_language_code;

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(LanguageProperties result) {
			// If replies arrive out of order, only the one for the code still selected is
			// reported.
			if (Objects.equals(code, selected_language_code)) {
				provideChange(code, result);
			}
		}
	}

	/**
	 * Registers the listener. If the main language properties are already
	 * loaded, the listener is notified at once via
	 * {@link LanguageChangeListener#onLanguageInitialRecieve(String, Direction, LanguageProperties)}.
	 * 
	 * @param listener
	 */
	public void addLanguageChangeListener(LanguageChangeListener listener) {
		// Duplicates are allowed here, so the same listener added twice is notified twice.
		language_change_listener.add(listener);
		
		// Late listeners are brought up to date at once, using the properties already loaded.
		if (getMainLanguageProperties() != null) {
			listener.onLanguageInitialRecieve(getSelectedLanguageCode(),
					getSelectedLanguageDirection(), getMainLanguageProperties());
		}
	}

	public void removeLanguageChangeListener(LanguageChangeListener listener) {
		language_change_listener.remove(listener);
	}

	/**
	 * This method returns a string, represent the selected language that is
	 * provided by the {@link Language} data object.
	 * 
	 * @return the selected language code
	 */
	public String getSelectedLanguageCode() {
		return selected_language_code;
	}

	public HasDirection.Direction getSelectedLanguageDirection() {
		return selected_language_direction;
	}

	/**
	 * This method returns LanguageProperties send by the server side service
	 * interface...
	 * 
	 * @return LanguageProperties from the server side.
	 */
	public LanguageProperties getMainLanguageProperties() {
		return main_language_properties;
	}

	/**
	 * This method is for initializing the main language properties.
	 * 
	 * @param selected_language_code
	 * @param main_language_properties
	 */
	private void provideMainLanguageProperties(
			String selected_language_code,
			LanguageProperties main_language_properties) {

		this.main_language_properties = main_language_properties;
		// Null listeners are removed during the loop. i-- makes sure the next element is not
		// skipped after the shift.
		for (int i = 0; i < language_change_listener.size(); i++) {
			if (language_change_listener.get(i) == null) {
				language_change_listener.remove(i);
				i--;
			} else {
				language_change_listener.get(i).onLanguageInitialRecieve(
						selected_language_code, selected_language_direction,
						main_language_properties);
			}
		}
	}

	/**
	 * This method is for changing the language properties during the
	 * lifecycle. Through this given properties new language data can be
	 * initialized without reloading the complete GUI.
	 * 
	 * @param selected_language_code
	 * @param main_language_properties
	 */
	private void provideChange(String selected_language_code,
			LanguageProperties main_language_properties) {
		this.main_language_properties = main_language_properties;
		for (int i = 0; i < language_change_listener.size(); i++) {
			if (language_change_listener.get(i) == null) {
				language_change_listener.remove(i);
				i--;
			} else {
				language_change_listener.get(i).onLanguageChange(
						selected_language_code,
						selected_language_direction,
						main_language_properties);
			}
		}
	}

	/**
	 * This returns the actual browser locale from client side.
	 * 
	 * @return actual code from locale
	 */
	protected static native String getBrowserLanguage() /*-{
		return $wnd.navigator.userLanguage
		|| $wnd.navigator.browserLanguage
		|| $wnd.navigator.language || "en";
	}-*/;
}
