package com.lanbelor.gwt.ehr.gui.client.listener;

//------------------------------------------------------------------------------

public interface SpiritStatusContextListener
{
  /**
   * This method is called, when the content of a combobox has changed,
   * because user selected a dynamic status context value
   */
  void onStatusContextSelect(String strStatusContext);
}
//------------------------------------------------------------------------------
