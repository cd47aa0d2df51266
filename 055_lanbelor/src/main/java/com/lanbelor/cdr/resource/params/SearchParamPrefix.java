/*
 * Reuses the phrase builder to produce prefix clauses holding the part under "value", without
 * slop.
 */
package com.lanbelor.cdr.resource.params;

import com.lanbelor.codesystem.exception.CodeSystemException;

public class SearchParamPrefix extends SearchParamMatchPhrase {
	private static final long serialVersionUID = 1L;

	public SearchParamPrefix(){
		query = "prefix";
		queryKey = "value";
	}
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Removed after the superclass sets its slop default, so prefix clauses never receive
		// slop.
		getAttributes().remove("slop");
	}
}
