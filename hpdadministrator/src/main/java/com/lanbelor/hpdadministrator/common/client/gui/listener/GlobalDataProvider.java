package com.lanbelor.hpdadministrator.common.client.gui.listener;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * Loads data that several edit fields of a form share, and hands it to the fields that register
 * for it by its data type (the name of the provider).
 */
public interface GlobalDataProvider {

	/**
	 * Hands the data of this type to the consumer, at once when it is loaded, else when it comes.
	 */
	void registerDataConsumer(GlobalDataConsumer dataConsumer, String dataType) throws CodeSystemException;

	void onDataProvide(List<Code> codes);

	void onDataProvide(String dataBundle);

	/**
	 * The FHIR resource the form edits.
	 */
	FhirObjectWrapper getFhirResource();
}
