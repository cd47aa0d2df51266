package com.lanbelor.gwt.language.client.dataobject;

/**
 * The result of the initial language load: the texts of the modules to load in the loaded language.
 */
public class InitialLanguageRsp {

	private final LanguageProperties language;

	public InitialLanguageRsp(LanguageProperties language) {
		this.language = language;
	}

	public LanguageProperties getLanguage() {
		return language;
	}
}
