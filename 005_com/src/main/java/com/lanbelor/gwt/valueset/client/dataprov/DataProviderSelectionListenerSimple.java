package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * Selection listener of a SimpleDataProvider.
 */
public interface DataProviderSelectionListenerSimple extends DataProviderSelectionListener<SimpleDataProvider, KeyTextPairItem, Object> {
}
