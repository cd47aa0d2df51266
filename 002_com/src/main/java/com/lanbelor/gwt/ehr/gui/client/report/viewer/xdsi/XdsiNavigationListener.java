/*
 * Callbacks for navigation selections; of the three, XdsiFrameNavigation calls only
 * onFrameSelection, passing the instance and the newly chosen frame.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;

public interface XdsiNavigationListener {
  public void onSelection();
  public void onSeriesSelection(String wadoEndpoint, XdsISeriesClientDto series, String patientId);
  public void onFrameSelection(XdsIInstanceClientDto instance, XdsIFrameClientDto frame);
}
