package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * Selection listener of a SimpleDataProviderCustom whose items carry an object of type T.
 */
public interface DataProviderSelectionListenerSimpleCustom<T, B> extends DataProviderSelectionListener<SimpleDataProviderCustom<KeyTextPair<T>, B>, KeyTextPair<T>, B> {
}
