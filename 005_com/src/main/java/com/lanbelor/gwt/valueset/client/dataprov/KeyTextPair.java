package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * One entry of a simple provider: its key, its display text (the object it carries depends on the implementation).
 */
public interface KeyTextPair<T> {
  public String key();
  public String text();
}
