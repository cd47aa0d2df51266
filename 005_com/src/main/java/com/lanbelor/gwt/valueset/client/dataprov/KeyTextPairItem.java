package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * A plain key and text pair (it carries no object of its own).
 */
public class KeyTextPairItem extends KeyTextPairCustom<Object> {
  public KeyTextPairItem(String key, String text) {
    super(key, text);
  }

  @Override
  public String toString() {
    return key() + " - " + text();
  }
}
