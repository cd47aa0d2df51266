/*
 * Holds a key, a display text and an optional object of the caller's; the two-argument constructor
 * leaves that object null.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * A key and text pair that carries an object of the caller's.
 */
public class KeyTextPairCustom<T> implements KeyTextPair<T> {
  private T custom;
  private String key;
  private String text;

  public KeyTextPairCustom(T custom, String key, String text) {
    this.custom = custom;
    this.key = key;
    this.text = text;
  }

  public KeyTextPairCustom(String key, String text) {
    this(null, key, text);
  }

  public String key() {
    return key;
  }
  /**
   * Only the key can change after construction; the text and the carried object stay as given.
   */
  public void setKey(String key) {
    this.key = key;
  }
  public String text() {
    return text;
  }
  public T custom() {
    return custom;
  }
}
