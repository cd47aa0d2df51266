package com.lanbelor.gwt.ehr.gui.client.listener;

//------------------------------------------------------------------------------

public interface SpiritItemListener
{
  /**
   * This method is called (only if check is not disabled), when the user has changed an item,
   * so that check may be performed
   *
   * @param bolShowErrorIfInvalid false == show warning mark in section header, true == show details in section
   */
  void onItemChange(boolean bolShowErrorIfInvalid);
}
//------------------------------------------------------------------------------
