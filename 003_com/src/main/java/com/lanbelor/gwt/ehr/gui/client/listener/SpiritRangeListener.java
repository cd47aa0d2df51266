package com.lanbelor.gwt.ehr.gui.client.listener;

//------------------------------------------------------------------------------

public interface SpiritRangeListener
{
  /**
   * This method is called, when the length or value of an item has changed,
   * so that range check may be performed
   *
   * @param bolShowErrorIfInvalid false == show warning mark in section header, true == show details in section
   */
  void onRangeChange(boolean bolShowErrorIfInvalid);
}
//------------------------------------------------------------------------------
