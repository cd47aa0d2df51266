/*
 * Routes browser history tokens to the main form: once constructed, an instance receives every
 * token change and shows either the form list or the form whose id is the token.
 */
package com.lanbelor.gwt.ehr.gui.client.history;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;

/**
 * History change handler
 */
//------------------------------------------------------------------------------
public class FormsHistory implements ValueChangeHandler<String> 
{
  public static final String HISTORY_INIT = "formsInit";

  public FormsHistory()
  {
    History.addValueChangeHandler(this);
  }

  public void onValueChange(ValueChangeEvent<String> event) 
  {
    try
    {
      // Case-sensitive match, so a token such as "formlist" falls through and is treated as a form
      // id.
      if (event.getValue().equals("FormList"))
      {
        MainForm.getInstance().showFormListHistory();
      }
      else // treat all other history as form id
      {
        MainForm.getInstance().showFormHistory(event.getValue());
      }
    } catch (Exception e)
    {
      // Errors from the main form are only printed, never rethrown to GWT.
      e.printStackTrace();
    }
  }
}
//------------------------------------------------------------------------------
