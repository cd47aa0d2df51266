/*
 * Callback interface reporting which duplicate query mode the user selected.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.doublet.management;

import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;

public interface DoubletTypeListener
{
  public abstract void onDoublettenTypeChange(DblMngQueryMode doublettenType);
}
