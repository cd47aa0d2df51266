package com.lanbelor.hpdadministrator.common.client.gui.listener;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * An edit field that waits for data that a global data provider loads once for the whole form:
 * a code list or a FHIR bundle.
 */
public interface GlobalDataConsumer {

	void onDataProvide(List<Code> codes) throws CodeSystemException;

	void onDataProvide(String dataBundle) throws CodeSystemException;
}
