package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

/**
 * Client side filtered value set provider with no custom selection type.
 */
public class ClientValueSetDataProvider extends ClientValueSetDataProviderCustom<Object> {
  public ClientValueSetDataProvider(CSDefinition main, SchemeSetDefinition schemeSet) {
    super(main, schemeSet);
  }
}
