/*
 * A callback that receives one loaded code together with a therapy name.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.valueset.model.interfaces.Code;

public interface CodeLoadingListener {
  public void loaded(Code code, String therapyName);
}
