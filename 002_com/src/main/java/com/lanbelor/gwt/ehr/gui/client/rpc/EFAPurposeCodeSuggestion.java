package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.ui.MultiWordSuggestOracle;

/**
 * The Class EFAPurposeCodeSuggestion.
 */
public class EFAPurposeCodeSuggestion extends MultiWordSuggestOracle.MultiWordSuggestion {

	/** The code. */
	private String code = null;

	/** The schema. */
	private String schema = null;

	/**
	 * Create a new suggestion instance.
	 */
	public EFAPurposeCodeSuggestion() {
		// GWT RPC needs a no-argument constructor to rebuild the suggestion on the client.
		super();
	}

	/**
	 * Create a new suggestion instance.
	 * 
	 * @param replacementString String to be replaced with.
	 * @param displayString String to be displayed.
	 * @param code The code.
	 * @param schema The schema.
	 */
	public EFAPurposeCodeSuggestion(String replacementString, String displayString, String code, String schema) {
		// The replacement string fills the box on selection, and the display string is listed. The
		// code and schema are carried alongside.
		super(replacementString, displayString);

		this.code = code;
		this.schema = schema;
	}

	/**
	 * Get the code.
	 * 
	 * @return The code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Get the schema.
	 * 
	 * @return The schema.
	 */
	public String getSchema() {
		return schema;
	}
}
