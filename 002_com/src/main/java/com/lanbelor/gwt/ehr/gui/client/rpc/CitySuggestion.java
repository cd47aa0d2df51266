package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.ui.MultiWordSuggestOracle;

/**
 * The Class CitySuggestion.
 */
public class CitySuggestion extends MultiWordSuggestOracle.MultiWordSuggestion {
	
	/** The city code. */
	private String cityCode = null;
	
	/** The state. */
	private String state = null;
	
	/**
	 * Create a new suggestion instance.
	 */
	public CitySuggestion() {
		// GWT RPC needs a no-argument constructor to rebuild the suggestion on the client.
		super();
	}
	
	/**
	 * Create a new suggestion instance.
	 * 
	 * @param replacementString String to be replaced with.
	 * @param displayString String to be displayed.
	 * @param cityCode The city code.
	 * @param state The state.
	 */
	public CitySuggestion(String replacementString, String displayString, String cityCode, String state) {
		// The replacement string is what goes into the box on selection, and the display string is
		// what the list shows. The city code and state ride along.
		super(replacementString, displayString);
		
		this.cityCode = cityCode;
		this.state = state;
	}
	
	/**
	 * Get the city code.
	 * 
	 * @return City code.
	 */
	public String getCityCode() {
		return cityCode;
	}
	
	/**
	 * Get the state.
	 * 
	 * @return The state.
	 */
	public String getState() {
		return state;
	}
}
