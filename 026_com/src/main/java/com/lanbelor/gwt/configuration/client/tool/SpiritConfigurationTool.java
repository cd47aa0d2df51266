/*
 * GWT entry point that reads a type and a control value from the optional page dictionary
 * "configuration", falling back to "HL7v3" and "1". It then asks the session validation service,
 * asynchronously, whether a user is logged in. SessionValidation carries type and control into the
 * callback. That callback builds a MainTabPanel on success, shows an error popup when the result
 * is null, and replaces the page with the stack trace on failure.
 */
package com.lanbelor.gwt.configuration.client.tool;

import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.lanbelor.gwt.configuration.client.rpc.SessionValidationService;
import com.lanbelor.gwt.gui.client.widget.ParameterReceivingEntryPoint;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;

public class SpiritConfigurationTool extends ParameterReceivingEntryPoint
{
  public void onModuleLoad()
  {
    Dictionary dict = null;

    try
    {
      // GWT throws when the host page defines no such dictionary, so the catch leaves dict null
      // and the defaults stand.
      dict = Dictionary.getDictionary("configuration");
    }
    catch(Exception ex)
    {
      // no configuration dictionary on the page, defaults are used
    }

    String type    = "HL7v3";
    String control = "1";

    if(dict!=null)
    {
      // With a dictionary present, both keys override the defaults; Dictionary.get throws for a
      // missing key, so the page must define both type and control.
      type    = dict.get("type");
      control = dict.get("control");
    }

    // The reply arrives later in SessionValidation, so nothing is drawn here.
    SessionValidationService.Util.getInstance().validateSession(new SessionValidation(type, control));
  }

  
  /**
   * JSNI body that reaches the host page through $doc and empties the element with id "loading".
   */
  protected static native void removeLoadingIndicator() /*-{
    element = $doc.getElementById('loading'); 
    if(element!=null)
      element.innerHTML = ""; 
    element.className = "";
   }-*/;

  /**
   * Class for handling session validation
   *
   */
  class SessionValidation implements AsyncCallback<String[]>
  {
    private String type = null;
    private String control = null;

    /**
     * Constructor, to hold the given data for later use
     * @param type
     * @param control
     */
    public SessionValidation(String type, String control)
    {
      this.type = type;
      this.control = control;
    }
    @Override
    public void onFailure(Throwable caught)
    {
      String trace = SpiritMessagePopup.convertStackTraceToString(caught);
      HTML html = new HTML(trace.replaceAll("\\n", "<br>"));
      html.setWidth("100%");
      html.setHeight("100%");

      // Decrementing i after each removal keeps the index at 0, so every pass removes the current
      // first widget. With three widgets, index 0 is removed three times before the count reaches
      // 0.
      for(int i=0; i<RootPanel.get().getWidgetCount(); i++)
        RootPanel.get().remove(i--);

      Grid wrapper = new Grid(1,1);
      wrapper.setWidget(0, 0, html);
      // Yields the string "2000" for the cell width.
      wrapper.getCellFormatter().setWidth(0, 0, 2000+"");
      wrapper.getCellFormatter().setHeight(0, 0, "100%");

      RootPanel.get().add(wrapper);
    }

    @Override
    public void onSuccess(String[] result)
    {
      // A null array means no user is logged in; the tabs are not built.
      if(result == null)
      {
        new SpiritMessagePopup(true).showError("No access to configuration, no user logged in!");
        return;
      }

      MainTabPanel mainTabPanel = new MainTabPanel(type, control);
      mainTabPanel.initConfiguration(result);

      RootPanel rootPanel = RootPanel.get();
      VerticalPanel main_panel_wrapper = new VerticalPanel();
      main_panel_wrapper.setSize("100%", "100%");
      main_panel_wrapper.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
      main_panel_wrapper.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
      main_panel_wrapper.add(mainTabPanel);
      rootPanel.add(main_panel_wrapper, 0, 0);
    }
  }
}
