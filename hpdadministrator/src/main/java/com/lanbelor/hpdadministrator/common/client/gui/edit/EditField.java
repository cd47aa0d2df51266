package com.lanbelor.hpdadministrator.common.client.gui.edit;

import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

/**
 * A field of an edit block, for one parameter of a FHIR object.
 */
interface EditField {

	/**
	 * Shows the object's value; a null object empties the field.
	 */
	void read(FhirObjectWrapper fhirObject) throws Exception;

	/**
	 * Writes the field's value into the object.
	 *
	 * @return true if the value changed.
	 */
	boolean write(FhirObjectWrapper fhirObject) throws Exception;

	boolean isEmpty();

	/**
	 * Shows or clears the mark of a missing value.
	 */
	void markMissing(boolean missing);

	void setEnabled(boolean isEnabled);

	void onLanguageChange(LanguageEvent languageEvent);
}
