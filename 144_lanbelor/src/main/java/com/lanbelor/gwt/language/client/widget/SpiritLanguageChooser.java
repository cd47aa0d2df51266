package com.lanbelor.gwt.language.client.widget;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.gwt.language.client.dataobject.Country;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.CountryChangeListener;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A small application or context independent component with a widget to choose a
 * country and language. You can get the result by the function
 * addLanguageChangeListener and inherit the LanguageChangeListener interface.
 * 
 * <br>
 * 
 * @see {@link com.lanbelor.gwt.language.client.dataobject.Language }
 * @see {@link LanguageChangeListener }
 * @see {@link LanguageProperties }
 */
public class SpiritLanguageChooser extends Grid implements LanguageChangeListener {

	/**
	 * One instance serves the whole module. Arguments passed after the first call are ignored.
	 */
	private static SpiritLanguageChooser instance = null;

	private boolean isCountryLanguageChooser = true;

	private String applicationName = null;
	private String path = null;
	private String file = null;

	private String defaultCountry = null;
	private String defaultLanguage = null;

	private Country[] countries = null;
	private Language[] languages = null;

	private CountryChooser countryChooser = null;
	private LanguageChooser languageChooser = null;

	private final List<LanguageChangeListener> languageChangeListener = new ArrayList<LanguageChangeListener>();

	public static SpiritLanguageChooser getInstance(boolean isCountryLanguageChooser,
			String applicationName,
			String path,
			String file,
			String defaultCountry,
			String defaultLanguage) {

		if (instance == null) {
			synchronized (SpiritLanguageChooser.class) {
				if (instance == null) {
					try {
						// If construction throws, instance stays null and the next call tries
						// again.
						instance = new SpiritLanguageChooser(isCountryLanguageChooser,
								applicationName,
								path, file,
								defaultCountry,
								defaultLanguage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	private SpiritLanguageChooser(boolean isCountryLanguageChooser,
			String applicationName,
			String path,
			String file,
			String defaultCountry,
			String defaultLanguage) {
		super(1, 2);
		super.setCellPadding(0);
		super.setCellSpacing(0);

		this.isCountryLanguageChooser = isCountryLanguageChooser;
		this.applicationName = applicationName;
		this.path = path;
		this.file = file;
		this.defaultCountry = defaultCountry;
		this.defaultLanguage = defaultLanguage;

		// Nothing can be shown until this reply arrives. Both choosers are built only in init, so
		// until then the getters return their fallbacks.
		LanguageLoaderService.Util.getInstance().configure(
				applicationName,
				new MessagePopupCallback(new LanguageLoader()));

	}

	class LanguageLoader implements AsyncCallback<String> {

		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(String result) {
			init(XMLParser.parse(result));
		}

	}

	private void init(Document xml) {
		// The XML must contain a "languages" element holding "language" entries with code, value
		// and direction attributes.
		NodeList language = ((Element) xml.getDocumentElement()
				.getElementsByTagName("languages").item(0)).getElementsByTagName("language");
		languages = new Language[language.getLength()];
		for (int i = 0; i < languages.length; i++) {
			Element currentElement = (Element) language.item(i);
			languages[i] = new Language(currentElement.getAttribute("code"),
					currentElement.getAttribute("value"),
					currentElement.getAttribute("direction"));
		}
		languageChooser = new LanguageChooser(
				applicationName,
				path,
				file,
				languages,
				defaultLanguage);

		// Registered right after construction, so the initial load reply, which always comes
		// later, reaches this class.
		languageChooser.addLanguageChangeListener(this);

		NodeList country = ((Element) xml.getDocumentElement()
				.getElementsByTagName("countries").item(0)).getElementsByTagName("country");

		// This is every "country" element anywhere in the document. The loop below copies each
		// country in "countries" from the last element with the same code, and leaves it null if
		// there is none.
		NodeList nl = xml.getDocumentElement().getElementsByTagName("country");

		countries = new Country[country.getLength()];
		for (int i = 0; i < countries.length; i++) {
			for (int j = 0; j < nl.getLength(); j++) {
				if (((Element) nl.item(j)).getAttribute("code")
						.equals(((Element) country.item(i)).getAttribute("code"))) {
					countries[i] = new Country((Element) nl.item(j));
				}
			}
		}

		countryChooser = new CountryChooser(countries, defaultCountry);
		// The language list is tied to the country. A null list from the empty entry restores all
		// languages.
		countryChooser.addContryChangeListener(new CountryChangeListener() {

			@Override
			public void onCountryChange(Language[] languages) {
				languageChooser.initLanguage(languages);
			}
		});

		// In language-only mode the grid is shrunk to one cell. The country chooser is still
		// created but never shown.
		if (isCountryLanguageChooser) {
			super.setWidget(0, 0, countryChooser);
			super.setWidget(0, 1, languageChooser);
		} else {
			super.resize(1, 1);
			super.setWidget(0, 0, languageChooser);
		}

	}

	public void addLanguageChangeListener(LanguageChangeListener listener) {
		if (listener == null) {
			return;
		}
		// Unlike LanguageChooser, a listener is added at most once.
		if (!languageChangeListener.contains(listener)) {
			languageChangeListener.add(listener);
		}

		if (getMainLanguageProperties() != null) {
			listener.onLanguageInitialRecieve(getLanguageCode(),
					getDirection(), getMainLanguageProperties());
		}
	}

	public void removeLanguageChangeListener(LanguageChangeListener listener) {
		if (listener == null) {
			return;
		}
		languageChangeListener.remove(listener);
	}

	public void clearListener() {
		languageChangeListener.clear();
	}

	public String getLanguageCode() {
		if (languageChooser == null) {
			return "en";
		}
		return languageChooser.getSelectedLanguageCode();
	}

	/**
	 * The code of the chosen country; null without a country chooser.
	 */
	public String getCountryCode() {
		if (countryChooser == null) {
			return null;
		}
		return countryChooser.getSelectedCountryCode();
	}

	public HasDirection.Direction getDirection() {
		if (languageChooser == null) {
			return HasDirection.Direction.LTR;
		}
		return languageChooser.getSelectedLanguageDirection();
	}

	/**
	 * This method returns LanguageProperties send by the server side service
	 * interface...
	 * 
	 * @return LanguageProperties from the server side.
	 */
	public LanguageProperties getMainLanguageProperties() {
		if (languageChooser == null) {
			return null;
		}
		return languageChooser.getMainLanguageProperties();
	}

	/**
	 * Singleton:<br/>
	 * If this chooser will used in other widgets in the designer should use
	 * separate CountryChooser instances.
	 * 
	 * @return new CountryChooser instance
	 */
	public CountryChooser getCountryChooserInstance() {
		// Every call builds a new widget. Before the configuration reply arrives, countries is
		// still null.
		return new CountryChooser(countries, defaultCountry);
	}

	/**
	 * Singleton:<br/>
	 * If this chooser will used in other widgets in the designer should use
	 * separate LanguageChooser instances.
	 * 
	 * @return new LanguageChooser instance
	 */
	public LanguageChooser getLanguageChooserInstance() {

		return new LanguageChooser(languages, defaultLanguage);
	}

	// =======================[ languageChooserListener ]=========================
	/**
	 * This function is called by a change of language (Initial).
	 * 
	 * @param selected_language_code
	 *            Selected language
	 * @param direction
	 *            Language direction
	 * @param main_language_properties
	 *            Language properties
	 */
	@Override
	public void onLanguageInitialRecieve(
			final String selected_language_code,
			final HasDirection.Direction direction,
			final LanguageProperties main_language_properties) {

		// The first load is sent on to this class's listeners as an initial receive.
		for (int i = 0; i < languageChangeListener.size(); i++) {
			LanguageChangeListener listener = languageChangeListener.get(i);
			if (listener != null) {
				listener.onLanguageInitialRecieve(getLanguageCode(), direction,
						main_language_properties);
			}
		}
	}

	/**
	 * This function is called by a change of language.
	 * 
	 * @param selected_language_code
	 *            Selected language
	 * @param direction
	 *            Language direction
	 * @param main_language_properties
	 *            Language properties
	 */
	@Override
	public void onLanguageChange(final String selected_language_code,
			final HasDirection.Direction direction,
			final LanguageProperties main_language_properties) {

		changeLanguage(direction, main_language_properties);
	}

	private void changeLanguage(final HasDirection.Direction direction,
			final LanguageProperties main_language_properties) {
		for (int i = 0; i < languageChangeListener.size(); i++) {

			if (languageChangeListener.get(i) == null) {
				languageChangeListener.remove(i);
				i--;
			} else {
				// The code comes from the chooser that is selected now, not from the callback
				// argument.
				languageChangeListener.get(i).onLanguageChange(
						getLanguageCode(),
						direction,
						main_language_properties);
			}

		}

	}
}
