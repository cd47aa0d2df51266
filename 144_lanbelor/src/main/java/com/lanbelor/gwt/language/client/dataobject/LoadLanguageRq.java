/*
 * GWT RPC request naming the modules whose translations are wanted and the language code to load
 * them for; the no-argument constructor lets the serializer create it before filling its fields.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class LoadLanguageRq implements IsSerializable {

	protected List<String> modules ;

	protected String languageCode ;

	public LoadLanguageRq() {
	}

	public LoadLanguageRq( List<String> modules, String languageCode ) {
		this.modules = modules ;
		this.languageCode = languageCode ;
	}

	public List<String> getModules() {
		return modules ;
	}

	public void setModules( List<String> modules ) {
		this.modules = modules ;
	}

	public String getLanguageCode() {
		return languageCode ;
	}

	public void setLanguageCode( String languageCode ) {
		this.languageCode = languageCode ;
	}

}
