/*
 * GWT RPC response carrying the languages on offer, the translations for the requested language
 * and that language itself.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class LoadLanguageRsp implements IsSerializable {

	/**
	 * Starts with an empty list and empty properties, so a response with nothing set still answers
	 * lookups with the key itself; language stays null until set.
	 */
	protected List<Language> availableLanguages = new ArrayList<Language>() ;

	protected LanguageProperties languageProperties = new LanguageProperties() ;

	protected Language language ;

	public LoadLanguageRsp() {
	}

	public List<Language> getAvailableLanguages() {
		return availableLanguages ;
	}

	public void setAvailableLanguages( List<Language> availableLanguages ) {
		this.availableLanguages = availableLanguages ;
	}

	public LanguageProperties getLanguageProperties() {
		return languageProperties ;
	}

	public void setLanguageProperties( LanguageProperties languageProperties ) {
		this.languageProperties = languageProperties ;
	}

	public Language getLanguage() {
		return language ;
	}

	public void setLanguage( Language language ) {
		this.language = language ;
	}
}
