package com.lanbelor.gwt.valueset.client.dataprov;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

/**
 * Server side filtered value set provider with no custom selection type.
 */
public class RemoteValueSetDataProvider extends RemoteValueSetDataProviderCustom<Object> {
  public RemoteValueSetDataProvider(CSDefinition main, SchemeSetDefinition schemeSet) {
    super(main, schemeSet);
  }
}
