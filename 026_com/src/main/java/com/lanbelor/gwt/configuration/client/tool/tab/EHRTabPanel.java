/*
 * Tab panel with a single "WebService" tab that holds one ServerConfiguration. The panel forwards
 * both language callbacks to it.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class EHRTabPanel extends TabPanel implements LanguageChangeListener
{
  private ServerConfiguration ehrPlugin  = null;

  public EHRTabPanel(String[] user, String control)
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("EHR");
    setHeight(800);

    // The location is empty. The class parameter carries two names separated by a semicolon. As in
    // ArrTabPanel, user[0] and user[1] must exist and become the organization dn and the user dn.
    ehrPlugin   = new ServerConfiguration("",  user[0], user[1], "com.lanbelor.configuration.provider.ObjectProvider", "EHR2_PortalWSPluginCollection_TEMPLATE;EHR2_SpiritConfigurationTool_TEMPLATE", control);

    Panel ws = new Panel();
    ws.setTitle("WebService");
    ws.add(ehrPlugin);

    add(ws);
  }

  /**
   * Only one configuration exists, so forwarding goes to it alone.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    ehrPlugin.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    ehrPlugin.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
