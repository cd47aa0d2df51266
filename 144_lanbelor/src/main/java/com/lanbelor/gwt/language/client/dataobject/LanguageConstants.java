/*
 * Fixed table of supported countries and locales, each row an Object[] of flag abbreviation,
 * country name, locale code and text direction. It also holds the names used for cookies, for the
 * store fields and for the list template. getLanguage picks a row by locale code and falls back to
 * the United Kingdom row.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.i18n.client.HasDirection;

public class LanguageConstants {

	/**
	 * Weltweit: UNITED KINGDOM.
	 */
	public static final Object[] DEFAULT = { "gb", "United Kingdom", "en-GB", HasDirection.Direction.LTR } ;

	/**
	 * Cookie names under which the chosen country and language code are kept.
	 */
	public static final String COOKIE_LANGUAGE_COUNTRY = "selectedLanguageCountry" ;

	public static final String COOKIE_LANGUAGE_CODE = "selectedLanguageCode" ;

	public static final String ICON = "abbr" ;

	public static final String COUNTRY = "country" ;

	public static final String CODE = "code" ;

	/**
	 * Felder, die im Store verwendet werden.
	 */
	public static final String[] FIELDS = { ICON, COUNTRY, CODE } ;


	/**
	 * The {abbr} and {country} placeholders match the ICON and COUNTRY field names, so each list
	 * entry shows the image named after the row's abbreviation next to the country name.
	 */
	public static final String TEMPLATE = "<div class=\"x-combo-list-item\"><img src=\"Spirit/images/country/{abbr}.gif\"> {country}<div class=\"x-clear\"></div></div>" ;

	/** Index ueber alle Sprachen */
	public static final int COUNTRY_INDEX = 1 ;

	/** Index ueber alle Sprachen */
	public static final int COUNTRY_CODE_INDEX = 2 ;

	/** Index ueber alle Sprachen */
	public static final int DIRECTION_INDEX = 3 ;

	/**
	 * Rows follow the layout the index constants describe: position 1 is the name, 2 the locale
	 * code and 3 the direction, with position 0 the abbreviation used for the flag image, e.g.
	 * "fr" in FRANCE.
	 */
	public final static Object[] UNITED_STATES = { "us", "United States", "en-US", HasDirection.Direction.LTR };

	public final static Object[] FINLAND = { "fi", "Finland", "fi-FI", HasDirection.Direction.LTR };

	public final static Object[] FRANCE = { "fr", "France", "fr-FR", HasDirection.Direction.LTR };

	public final static Object[] GERMAN = { "de", "Germany", "de-DE", HasDirection.Direction.LTR};

	public final static Object[] AUSTRIA = { "at", "Austria", "de-AT", HasDirection.Direction.LTR };

	public final static Object[] ITALIAN = { "it", "Italy", "it-IT", HasDirection.Direction.LTR};

	public final static Object[] LITHUANIA = { "lt", "Lietuva", "lt", HasDirection.Direction.LTR };

	public final static Object[] SAUDI_ARABIA = { "ar", "Saudi Arabia", "ar", HasDirection.Direction.RTL };

	public final static Object[] SLOVENSKI = { "sl", "Slovenski", "sl-SL", HasDirection.Direction.LTR };

	public final static Object[] SPAIN = { "es", "Spain", "es-ES", HasDirection.Direction.LTR};

	public final static Object[] DENMARK = { "dk", "Denmark", "da-DK", HasDirection.Direction.LTR};

	public final static Object[] CZECH_REPUBLIC = { "cz", "Czech Republic", "cs-CZ", HasDirection.Direction.LTR } ;

	public final static Object[] SWEDEN = { "se", "Sweden", "sv-SE", HasDirection.Direction.LTR} ;

	public final static Object[] GREECE = { "gr", "Greece", "el-GR", HasDirection.Direction.LTR } ;

	public final static Object[] UNITED_KINGDOM = { "gb", "United Kingdom", "en-GB", HasDirection.Direction.LTR } ;

	public final static Object[] NETHERLANDS = { "nl", "Netherlands", "nl-NL", HasDirection.Direction.LTR} ;

	/**
	 * Slovakei
	 */
	public final static Object[] SLOVAKIA = { "sk", "Slovakia", "sk-SK", HasDirection.Direction.LTR} ;

	public final static Object[] SWITZERLAND = { "ch", "Switzerland", "de-CH", HasDirection.Direction.LTR } ;


	public final static Object[] ESTONIA = { "ee", "Estonia", "ee-EE", HasDirection.Direction.LTR } ;


	public final static Object[] TURKIYE = { "tr", "Turkiye", "tr-TR", HasDirection.Direction.LTR} ;

	/**
	 * Search order for getLanguage, where the first row whose locale code matches wins; DEFAULT
	 * itself is not listed, being a separate array equal in content to UNITED_KINGDOM.
	 */
	public final static Object[][] ALL_LANGUAGES = { UNITED_STATES, FINLAND, FRANCE, GERMAN, AUSTRIA, ITALIAN,
		LITHUANIA, SAUDI_ARABIA,  SLOVENSKI, SPAIN, DENMARK, CZECH_REPUBLIC, SWEDEN, GREECE, UNITED_KINGDOM,
		NETHERLANDS, SLOVAKIA, SWITZERLAND, ESTONIA, TURKIYE } ;

	/**
	 *
	 * @param language Sprache im ISO-Format
	 * @return die Liste mit den Information der Sprache oder die Standardsprache.
	 */
	public static Object[] getLanguage( final String language ) {
		// Null or empty input and any unmatched code both return DEFAULT.
		if( ( language == null ) || ( language.length() == 0 ) ) {
			return DEFAULT ;
		}

		for( int i = 0; i < ALL_LANGUAGES.length; i++ ) {
			// Comparison is exact and case-sensitive on position 2: "fr-FR" finds FRANCE, while
			// "fr" or "FR-fr" fall back to DEFAULT.
			if( ALL_LANGUAGES[i][2].equals( language ) ) {
				return ALL_LANGUAGES[i] ;
            }
        }

		return DEFAULT ;
    }
}
