/*
 * Holds one form type string together with thirteen independent boolean switches, and moves
 * between parts of the program through Java serialization. Callers either build it empty and fill
 * it with setters, or pass every value at once to the positional constructor. Each getter returns
 * its field as stored and each setter overwrites it without checks, so no flag influences another
 * and any combination is accepted. Nothing in the class acts on the flags beyond storing them and
 * printing them.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import java.io.Serializable;

/**
 * Because the serialVersionUID is fixed, a stream written before a field is renamed still loads,
 * but the renamed field comes back at its default value; changing a field's type makes reading
 * fail.
 */
public class SolvoVikSet implements Serializable
{
	// --------------------------------------------------------------------------------------------
	// - Constant Attributes
	// --------------------------------------------------------------------------------------------	

	private static final long serialVersionUID = 8849542406800913436L;


	// --------------------------------------------------------------------------------------------
	// - Attributes
	// --------------------------------------------------------------------------------------------	
	
	private String strFormType;
	
	/**
	 * Every flag from here down starts false under the no-arg constructor, and only the positional
	 * constructor or that flag's own setter changes it.
	 */
	private boolean bolEnableFormElgaButton;
	
	private boolean bolEnableFormArchiveButton;
	
	private boolean bolEnableAuthorSection;
	
	/**
	 * Kept apart from bolEnableDataEntererSection: setting this one leaves that one unchanged, so
	 * callers must set both when both are wanted.
	 */
	private boolean bolAddDataEnterer;
	
	private boolean bolEnableRecipientSection;
	
	private boolean bolEnableLegalAuthenticatorSection;
	
	private boolean bolEnableAuthenticatorSection;
	
	private boolean bolEnableParticipantSection;
	
	private boolean bolEnablePatientContactSection;
	
	private boolean bolEnableDataEntererSection;
	
	private boolean bolEnableInFulfillmentOfSection;
	
	private boolean bolEnableDocumentationOfSection;
	
	private boolean bolEnableEncounterSection;
	

	// --------------------------------------------------------------------------------------------
	// - Constructors
	// --------------------------------------------------------------------------------------------	
	
	public SolvoVikSet()
	{
		// The explicit assignments repeat Java's field defaults, so an empty set has a null form
		// type and every flag false; code reading getFormType on such an object must allow for
		// null.
		strFormType = null;
		bolEnableFormElgaButton = false;
		bolEnableFormArchiveButton = false;
		bolEnableAuthorSection = false;
		bolAddDataEnterer = false;
		bolEnableRecipientSection = false;
		bolEnableLegalAuthenticatorSection = false;
		bolEnableAuthenticatorSection = false;
		bolEnableParticipantSection = false;
		bolEnablePatientContactSection = false;
		bolEnableDataEntererSection = false;
		bolEnableInFulfillmentOfSection = false;
		bolEnableDocumentationOfSection = false;
		bolEnableEncounterSection = false;
	}
	
	
	/**
	 * Arguments map one to one onto the fields in declaration order. Since thirteen of them are
	 * booleans, swapping two still compiles: passing (type, true, false, ...) where (type, false,
	 * true, ...) was meant turns the ELGA button flag on and the archive button flag off.
	 */
	public SolvoVikSet(String strFormType, boolean bolEnableFormElgaButton, boolean bolEnableFormArchiveButton, boolean bolEnableAuthorSection,
			              boolean bolAddDataEnterer, boolean bolEnableRecipientSection, boolean bolEnableLegalAuthenticatorSection,
			              boolean bolEnableAuthenticatorSection, boolean bolEnableParticipantSection, boolean bolEnablePatientContactSection,
			              boolean bolEnableDataEntererSection, boolean bolEnableInFulfillmentOfSection, boolean bolEnableDocumentationOfSection,
			              boolean bolEnableEncounterSection)
	{
		this.strFormType = strFormType;
		this.bolEnableFormElgaButton = bolEnableFormElgaButton;
		this.bolEnableFormArchiveButton = bolEnableFormArchiveButton;
		this.bolEnableAuthorSection = bolEnableAuthorSection;
		this.bolAddDataEnterer = bolAddDataEnterer;
		this.bolEnableRecipientSection = bolEnableRecipientSection;
		this.bolEnableLegalAuthenticatorSection = bolEnableLegalAuthenticatorSection;
		this.bolEnableAuthenticatorSection = bolEnableAuthenticatorSection;
		this.bolEnableParticipantSection = bolEnableParticipantSection;
		this.bolEnablePatientContactSection = bolEnablePatientContactSection;
		this.bolEnableDataEntererSection = bolEnableDataEntererSection;
		this.bolEnableInFulfillmentOfSection = bolEnableInFulfillmentOfSection;
		this.bolEnableDocumentationOfSection = bolEnableDocumentationOfSection;
		this.bolEnableEncounterSection = bolEnableEncounterSection;
	}


	// --------------------------------------------------------------------------------------------
	// - User Interface
	// --------------------------------------------------------------------------------------------	

	public String getFormType()
	{
		// Returns null for an object built with the no-arg constructor until setFormType is
		// called.
		return strFormType;
	}

	public void setFormType(String strFormType)
	{
		// Stores the value as given, so null or an empty string is kept without complaint.
		this.strFormType = strFormType;
	}


	public boolean isEnableFormElgaButton()
	{
		// The value is whatever the positional constructor or setEnableFormElgaButton last stored,
		// false otherwise.
		return bolEnableFormElgaButton;
	}


	public void setEnableFormElgaButton(boolean bolEnableFormElgaButton)
	{
		this.bolEnableFormElgaButton = bolEnableFormElgaButton;
	}


	public boolean isEnableFormArchiveButton()
	{
		return bolEnableFormArchiveButton;
	}


	public void setEnableFormArchiveButton(boolean bolEnableFormArchiveButton)
	{
		this.bolEnableFormArchiveButton = bolEnableFormArchiveButton;
	}


	public boolean isEnableAuthorSection()
	{
		return bolEnableAuthorSection;
	}


	public void setEnableAuthorSection(boolean bolEnableAuthorSection)
	{
		this.bolEnableAuthorSection = bolEnableAuthorSection;
	}


	public boolean isAddDataEnterer()
	{
		return bolAddDataEnterer;
	}


	public void setAddDataEnterer(boolean bolAddDataEnterer)
	{
		this.bolAddDataEnterer = bolAddDataEnterer;
	}


	public boolean isEnableRecipientSection()
	{
		return bolEnableRecipientSection;
	}


	public void setEnableRecipientSection(boolean bolEnableRecipientSection)
	{
		this.bolEnableRecipientSection = bolEnableRecipientSection;
	}


	public boolean isEnableLegalAuthenticatorSection()
	{
		return bolEnableLegalAuthenticatorSection;
	}


	public void setEnableLegalAuthenticatorSection(boolean bolEnableLegalAuthenticatorSection)
	{
		this.bolEnableLegalAuthenticatorSection = bolEnableLegalAuthenticatorSection;
	}


	public boolean isEnableAuthenticatorSection()
	{
		return bolEnableAuthenticatorSection;
	}


	public void setEnableAuthenticatorSection(boolean bolEnableAuthenticatorSection)
	{
		this.bolEnableAuthenticatorSection = bolEnableAuthenticatorSection;
	}


	public boolean isEnableParticipantSection()
	{
		return bolEnableParticipantSection;
	}


	public void setEnableParticipantSection(boolean bolEnableParticipantSection)
	{
		this.bolEnableParticipantSection = bolEnableParticipantSection;
	}


	public boolean isEnablePatientContactSection()
	{
		return bolEnablePatientContactSection;
	}


	public void setEnablePatientContactSection(boolean bolEnablePatientContactSection)
	{
		this.bolEnablePatientContactSection = bolEnablePatientContactSection;
	}


	public boolean isEnableDataEntererSection()
	{
		return bolEnableDataEntererSection;
	}


	public void setEnableDataEntererSection(boolean bolEnableDataEntererSection)
	{
		this.bolEnableDataEntererSection = bolEnableDataEntererSection;
	}


	public boolean isEnableInFulfillmentOfSection()
	{
		return bolEnableInFulfillmentOfSection;
	}


	public void setEnableInFulfillmentOfSection(boolean bolEnableInFulfillmentOfSection)
	{
		this.bolEnableInFulfillmentOfSection = bolEnableInFulfillmentOfSection;
	}


	public boolean isEnableDocumentationOfSection()
	{
		return bolEnableDocumentationOfSection;
	}


	public void setEnableDocumentationOfSection(boolean bolEnableDocumentationOfSection)
	{
		this.bolEnableDocumentationOfSection = bolEnableDocumentationOfSection;
	}


	public boolean isEnableEncounterSection()
	{
		return bolEnableEncounterSection;
	}


	public void setEnableEncounterSection(boolean bolEnableEncounterSection)
	{
		this.bolEnableEncounterSection = bolEnableEncounterSection;
	}


	// --------------------------------------------------------- toString() ---------------------------------------------------------
	
	@Override
	public String toString()
	{
		// Builds a single bracketed key=value line for logs; a null form type prints as the text
		// null, and the booleans print as true or false through string concatenation. The line
		// starts with the label FormSet rather than the class name, so log searches must use that
		// text.
		return ("FormSet [FormType=" + strFormType + ", EnableFormArchiveButton=" + bolEnableFormArchiveButton + ", " +
			   "EnableAuthorSection=" + bolEnableAuthorSection + ", AddDataEnterer=" + bolAddDataEnterer + ", " +
			   "EnableRecipientSection=" + bolEnableRecipientSection +
			   ", EnableLegalAuthenticatorSection=" + bolEnableLegalAuthenticatorSection + ", " +
			   "EnableParticipantSection=" + bolEnableParticipantSection + ", " +
			   "EnablePatientContactSection=" + bolEnablePatientContactSection + ", " +
			   "EnableDataEntererSection=" + bolEnableDataEntererSection + ", " +
			   "EnableInFulfillmentOfSection=" + bolEnableInFulfillmentOfSection + ", " +
			   "EnableDocumentationOfSection=" + bolEnableDocumentationOfSection + ", " +
			   "EnableEncounterSection=" + bolEnableEncounterSection + "]");
	}


}
