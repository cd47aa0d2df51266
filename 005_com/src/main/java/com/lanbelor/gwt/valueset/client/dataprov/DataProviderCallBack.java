/*
 * A single action with no arguments and no result, run through run().
 */
package com.lanbelor.gwt.valueset.client.dataprov;

public interface DataProviderCallBack {
  public void run();
}
