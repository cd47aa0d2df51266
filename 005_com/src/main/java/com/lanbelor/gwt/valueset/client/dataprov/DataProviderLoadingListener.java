package com.lanbelor.gwt.valueset.client.dataprov;

import java.util.Map;

/**
 * Receives the loading and filtering events of a SComboDataProvider. filterStart and loadingStart
 * may hand back another attribute filter map (null or empty keeps the current one).
 */
public interface DataProviderLoadingListener<A> {
  public Map<String, String> filterStart(String regex, Map<String, String> attrFilter);
  public Map<String, String> loadingStart(String regex, Map<String, String> attrFilter);
  public boolean loadingCompleted(boolean isTruncated);
  public boolean filterCompleted(int amountLoaded);
  public void nextValueLoaded(A loaded, String key, String text);
  public void failed(Throwable t);
  public void changeLanguage();
}
