/*
 * Holds one language's icon key, country name and code, filled either from a store record or from
 * three strings; both setters return this for chaining.
 */
package com.lanbelor.gwt.ext.language.client.dataobject;

import com.gwtext.client.data.Record;

public class Language {
	private String icon = null;
	private String country = null;
	private String code = null;
	
	public Language() {
	
	}
	
	public Language setResult(Record record) {
		// The icon is read from the record's "abbr" field, the same key LanguageChooser's template
		// uses for the flag image.
		this.icon = record.getAsObject("abbr").toString();
		this.country = record.getAsObject("country").toString();
		this.code = record.getAsObject("code").toString();
				
		return this;
	}
	
	public Language setResult(String icon, String country, String code) {
		this.icon = icon;
		this.country = country;
		this.code = code;
		
		return this;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getCountry() {
		return country;
	}
	
	public String getCode() {
		return code;
	}
}
