package com.lanbelor.gwt.valueset.client.dataprov;

/**
 * Maps a provider's internal object (A) to the caller's own type (B) and back.
 */
public interface DataProviderCustomSelectionConverter<A, B> {
  public B toCustom(A obj) throws Exception;
  public A fromCustom(B custom) throws Exception;
}
