package com.lanbelor.gwt.date.client;

import com.google.gwt.i18n.client.DateTimeFormatInfo;
import com.google.gwt.i18n.client.impl.cldr.DateTimeFormatInfoImpl_de;
import com.google.gwt.i18n.client.impl.cldr.DateTimeFormatInfoImpl_en;

import java.util.HashMap;

/**
 * Map of <code>DateTimeFormatInfo</code>s to be
 * used with a separate implementation different from the
 * one which is used by default.    
 */
public class DateTimeFormatInfoMap {

	/**
	 * The format infos per language code.
	 *
	 * Languages supported: en, de  
	 */
	protected static HashMap<String, DateTimeFormatInfo> map = new HashMap<String, DateTimeFormatInfo>();
	
	/**
	 * The GWT default is English.
	 */
	protected static String languageCode = "en";
	
	static {
		map.put("en", new DateTimeFormatInfoImpl_en());
		map.put("de", new DateTimeFormatInfoImpl_de());
	}

	public static DateTimeFormatInfo getTimeFormatInfoForLanguageCode(String languageCode) {
		return map.get(languageCode);
	}

	public static void put(String languageCode, DateTimeFormatInfo dateTimeFormatInfo) {
		map.put(languageCode, dateTimeFormatInfo);
	}
	
	public static void setSelectedLanguageCode(String languageCode) {
		DateTimeFormatInfoMap.languageCode = languageCode;
	}

	public static DateTimeFormatInfo getCurrentTimeFormatInfo() {
		return map.get(languageCode);
	}

}
