package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Selection listener of a ValueSetDataProvider: the selected objects are codes.
 */
public interface DataProviderSelectionListenerValueSet extends DataProviderSelectionListener<ValueSetDataProvider<Object>, Code, Object> {
}
