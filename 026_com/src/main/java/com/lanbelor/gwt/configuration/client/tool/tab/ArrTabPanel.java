package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ClientConfiguration;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

/**
 * Tab panel with two tabs, "Audit Record Repository" and "Audit Client", each holding one
 * configuration built from the caller's user array and control value. Language events are passed
 * to both configurations, first the server one and then the client one. Unlike the other tab
 * panels here, it sets no tab widths.
 */
public class ArrTabPanel extends TabPanel implements LanguageChangeListener
{
  private ServerConfiguration arrServer = null;
  private ClientConfiguration arrClient = null;

  public ArrTabPanel(String[] user, String control)
  {
    super();
    setTitle("RFC5424");
    setHeight(800);

    // user must hold at least two entries: user[0] is passed as the organization dn and user[1] as
    // the user dn. The same name is used both as the location and as the provider class parameter.
    arrServer = new ServerConfiguration("RFC5424AuditRecordRepository", user[0], user[1], "com.lanbelor.configuration.provider.ObjectProvider", "RFC5424AuditRecordRepository", control);
    arrClient = new ClientConfiguration("RFC5424AuditClient", user[0], user[1], "com.lanbelor.configuration.provider.ObjectProvider", "RFC5424AuditClient", control);

    Panel arrServerPanel = new Panel();
    arrServerPanel.setTitle("Audit Record Repository");
    arrServerPanel.add(arrServer);

    Panel arrClientPanel = new Panel();
    arrClientPanel.setTitle("Audit Client");
    arrClientPanel.add(arrClient);

    add(arrServerPanel);
    add(arrClientPanel);
  }

  /**
   * Forwards the first language notification so both configurations can show their texts.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    arrServer.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    arrClient.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    arrServer.onLanguageChange(selected_language_code, direction, main_language_properties);
    arrClient.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
