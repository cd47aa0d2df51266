package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.List;

/**
 * This is the async twin of CitySuggestService. Parameters keep the same order, with the callback
 * last.
 */
public interface CitySuggestServiceAsync {

	/**
	 * Get city suggestions based on the expression.
	 * 
	 * @param expression Expression.
	 */
	public void getCity(String expression, String type, String language, AsyncCallback<List<SuggestOracle.Suggestion>> callback);
}
