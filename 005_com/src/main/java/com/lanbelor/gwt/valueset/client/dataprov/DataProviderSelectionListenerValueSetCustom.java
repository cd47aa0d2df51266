package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.valueset.model.interfaces.Code;

/**
 * Selection listener of a ValueSetDataProvider whose selection is converted to a custom object of type T: the
 * selected objects are codes.
 */
public interface DataProviderSelectionListenerValueSetCustom<T> extends DataProviderSelectionListener<ValueSetDataProvider<T>, Code, T> {
}
