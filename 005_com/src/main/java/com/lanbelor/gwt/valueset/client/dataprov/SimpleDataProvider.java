package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * In-memory provider of plain key and text pairs.
 */
public class SimpleDataProvider extends SimpleDataProviderCustom<KeyTextPairItem, Object> {
  public SimpleDataProvider(String description) {
    super(description);
  }
}
