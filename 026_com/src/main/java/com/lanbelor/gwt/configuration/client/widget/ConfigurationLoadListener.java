package com.lanbelor.gwt.configuration.client.widget;

/**
 * Interface for a configuration that
 * is completely loaded.
 *
 */
public interface ConfigurationLoadListener {

  /**
   * Call if a configuration was successfully loaded
   */
  public void onConfigurationLoadSuccess();

  /**
   * Call if a configuration was unsuccessfully loaded
   */
  public void onConfigurationLoadFailure();

}
