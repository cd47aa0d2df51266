/*
 * Reuses the phrase clause builder with match_phrase_prefix as the clause name.
 */
package com.lanbelor.cdr.resource.params;

public class SearchParamMatchPhrasePrefix extends SearchParamMatchPhrase {
	private static final long serialVersionUID = 1L;

	public SearchParamMatchPhrasePrefix(){
		query = "match_phrase_prefix";
	}
	
}
