/*
 * Lists the kinds of XDS author, each holding its own name as text; _writeFhirAuthor writes that
 * text into the Practitioner's qualification code and getTypeForText maps it back.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

public enum XdsAuthorTypes {
		UNKNOWN("UNKNOWN"), 
	    LegalAuthenticator("LegalAuthenticator"),
	    Author("Author"),
	    IntendedRecipient("IntendedRecipient");
	
	private static final String LegalAuthenticatorTxt = "LegalAuthenticator";
	private static final String AuthorTxt = "Author";
	private static final String IntendedRecipientTxt = "IntendedRecipient";
	private String txt = "";
	XdsAuthorTypes(String txt){this.txt = txt;}
	public String getText() {return this.txt;}
	/**
	 * Case-insensitive; null or any unmatched text, including "UNKNOWN" itself, falls through to
	 * UNKNOWN.
	 */
	public static XdsAuthorTypes getTypeForText(String txt) { 
		if(AuthorTxt.equalsIgnoreCase(txt))              {return Author;}
		if(LegalAuthenticatorTxt.equalsIgnoreCase(txt))  {return LegalAuthenticator;}
		if(IntendedRecipientTxt.equalsIgnoreCase(txt))   {return IntendedRecipient;} 
		// if no match then return this
		return UNKNOWN;
	}
}
