/*
 * A callback pair: one method gets the loaded scheme set of a code system, the other gets the
 * error when loading fails.
 */
package com.lanbelor.gwt.valueset.client.access;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

public interface VSPreLoadedListener {
  public void loaded(CodeSystemDef csDef, SchemeSetDefinition def, SchemeSet set);
  public void loadingFailed(CodeSystemDef csDef, SchemeSetDefinition def, Throwable caught);
}
