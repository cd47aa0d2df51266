package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.List;

/**
 * This is the async twin of EFAPurposeCodeSuggestService. The expression comes first and the
 * callback last.
 */
public interface EFAPurposeCodeSuggestServiceAsync {

	/**
	 * Get a list of purpose of use values based on the expression.
	 * 
	 * @param expression Expression.
	 */
	public void getPurposeCode(String expression, AsyncCallback<List<SuggestOracle.Suggestion>> callback);
}
