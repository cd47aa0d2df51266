package com.lanbelor.gwt.language.client.widget;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Cookies;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.Country;
import com.lanbelor.gwt.language.client.listener.CountryChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A small application or context independent component with a widget to choose a
 * country. You can get the result by the function addContryChangeListener and
 * inherit the CountryChangeListener interface.
 * 
 * <br>
 * 
 * @see {@link com.lanbelor.gwt.language.client.dataobject.Country }
 * @see {@link CountryChangeListener }
 */
public class CountryChooser extends SpiritSortableListBox {

	/**
	 * Stays null until the constructor ends, and also when countries is null.
	 */
	private String selected_country_code = null;
	private Country[] countries = null;
	private String default_country = null;
	private List<CountryChangeListener> listeners = new ArrayList<>();

	private static final String COOKIE_COUNTRY_CODE = "selectedCountryCode";

	/**
	 * This looks for a country cookie, else the browser information will used !<br/>
	 * <font color="#ff0000">Attention, no safety-critical applications!</font>
	 */
	public CountryChooser(Country[] countries, String default_country) {
		// createListBoxItems runs before the fields are set, so it may only use its argument.
		super("countryChooser", false, createListBoxItems(countries));
		this.countries = countries;
		this.default_country = default_country;
		// With null countries, no change handler is added and no cookie is written.
		if (countries == null) {
			return;
		}

		// Get cookie if available
		String code = Cookies.getCookie(COOKIE_COUNTRY_CODE);

		String browser_language = getBrowserLanguage();
		// Country cookie not found
		if (code == null || code.length() == 0) {

			// get browser language
			if (browser_language != null) {
				// A regional tag keeps the part after the dash as the country code, for example
				// "en-GB" gives "GB". Its case is kept, so it must match the stored codes exactly.
				if (browser_language.indexOf("-") != -1) {
					code = browser_language.substring(browser_language.indexOf("-") + 1, browser_language.length());
				} else {
					// Without a dash, the whole tag is looked up as a country code and falls back
					// to "US", or to the default country, when nothing matches.
					Country country = getCountry(browser_language);
					code = country != null ? country.getCode() : default_country;
				}
			} else {
				code = default_country;
			}
		}

		// Sorting has to come first, because selection works on the position of each item after
		// the sort.
		sort();
		// If the code is not in the list, the default is selected and remembered, so the cookie
		// never keeps a code that cannot be shown.
		if (!selectCountry(code)) {
			selectCountry(default_country);
			code = default_country;
		}

		addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				selected_country_code = getSelectedValue();
				provideChange(selected_country_code);
				writeLanguageCookie(selected_country_code);
			}
		});
		writeLanguageCookie(code);

		selected_country_code = code;

	}

	/**
	 * Index 0 is an empty entry, so choosing it sends an empty code to the listeners.
	 */
	private static List<SpiritListBoxItem> createListBoxItems(Country[] countries) {

		if (countries == null || countries.length == 0) {
			
			return null;
		}
		
		List<SpiritListBoxItem> items = new ArrayList<>();
		
		// Add an empty line
		items.add(new SpiritListBoxItem("", "", null));

		for (int i = 0; i < countries.length; i++) {

			items.add(new SpiritListBoxItem(countries[i].getValue(), countries[i].getCode(), null));
		}

		return items;
	}

	/**
	 * This selects the entry with the given code.
	 */
	private boolean selectCountry(String code) {
		// getValue(i) is dereferenced directly, so every item value must be non-null.
		for (int i = 0; i < getItemCount(); i++) {
			if ((getValue(i)).equals(code)) {
				setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	public void addContryChangeListener(CountryChangeListener listener) {
		listeners.add(listener);
	}

	public void removeContryChangeListener(CountryChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A miss falls back to "US" once; null is returned if "US" is not one of the countries.
	 */
	private Country getCountry(String code) {
		for (int i = 0; i < countries.length; i++) {
			if (countries[i].getCode().equals(code))
				return countries[i];
		}
		if ("US".equals(code))
			return null;
		return getCountry("US");
	}

	private void provideChange(String selected_country_code) {
		// An empty code sends null to every listener. The loop below then finds no match, so
		// nothing else is sent.
		if (selected_country_code == null || selected_country_code.equals("")) {
			for (CountryChangeListener listener : listeners) {
				listener.onCountryChange(null);
			}
		}
		for (int i = 0; i < countries.length; i++) {
			if (countries[i].getCode().equals(selected_country_code)) {
				for (CountryChangeListener listener : listeners) {
					listener.onCountryChange(countries[i].getLanguages());
				}

			}
		}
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
		Cookies.setCookie(COOKIE_COUNTRY_CODE, selected_language_code, now);
	}

	/**
	 * Get the actual selected country code
	 * 
	 * @return the selected country code
	 */
	public String getSelectedCountryCode() {
		return selected_country_code;
	}

	/**
	 * This returns the actual browser locale from client side.
	 * 
	 * @return actual code from locale
	 */
	protected static native String getBrowserLanguage() /*-{
		return $wnd.navigator.userLanguage || $wnd.navigator.browserLanguage
				|| $wnd.navigator.language || "en";
	}-*/;
}
