/*
 * Contract for a filter panel with a free-text field and an id field. Callers can read and set
 * both fields, listen for key-ups, react to apply and reset buttons, and clear the values.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filtertextandidpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;

public interface FilterTextAndIdPanel
{
  /**
   * When fireEvents is true, the widget's value-change handlers run for this change.
   */
  public void setText(String text, boolean fireEvents);
  public String getText();
  
  public void setId(String id, boolean fireEvents);
  public String getId();
  
  /**
   * Key-up handlers let callers react while the user types, before apply is pressed.
   */
  public void setKeyUpHandlerTextWidget(KeyUpHandler keyUpHandler);
  public void setKeyUpHandlerIdWidget(KeyUpHandler keyUpHandler);
  
  public void setClickHandlerButtonApplyTextAndIdPanel(ClickHandler clickHandler);
  public void setClickHandlerButtonResetTextAndIdPanel(ClickHandler clickHandler);
  
  /**
   * A false fireEvents lets callers reset fields without triggering their own change listeners.
   */
  public void clearId(boolean fireEvents);
  public void clearText(boolean fireEvents);
  public void clearTextAndId(boolean fireEvents);
}
