/*
 * Tab panel for network settings with "Http Server" and "HL7 V2 Socket" tabs, each holding a
 * ModuleConfiguration built from a location name and a provider class name. Language callbacks go
 * to both configurations. A third, auditSocket, receives them only when it is non-null.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ModuleConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class NetworkTabPanel extends TabPanel implements LanguageChangeListener
{
  private ModuleConfiguration httpServer = null;
  private ModuleConfiguration hl7Socket = null;
  private ModuleConfiguration auditSocket = null;

  public NetworkTabPanel()
  {
    super();

    // Tabs shrink to fit but not below 115 pixels and prefer 135.
    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("Network");
    setHeight(800);

    // Location and provider class are passed unchanged to each configuration.
    httpServer = new ModuleConfiguration("HttpServerNetwork",  "com.lanbelor.configuration.provider.HttpServerNetworkProvider");
    hl7Socket = new ModuleConfiguration("HL7SocketNetwork",  "com.lanbelor.configuration.provider.HL7SocketNetworkProvider");

    Panel serverPanel = new Panel();
    serverPanel.setTitle("Http Server");
    serverPanel.add(httpServer);

    Panel hl7SocketPanel = new Panel();
    hl7SocketPanel.setTitle("HL7 V2 Socket");
    hl7SocketPanel.add(hl7Socket);

    add(serverPanel);
    add(hl7SocketPanel);
  }

  /**
   * The null check lets the method run while auditSocket is null.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    httpServer.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    hl7Socket.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    // the audit socket panel is not created
    if(auditSocket!=null)
      auditSocket.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  /**
   * Same targets as the initial notification, with the same null guard.
   */
  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    httpServer.onLanguageChange(selected_language_code, direction, main_language_properties);
    hl7Socket.onLanguageChange(selected_language_code, direction, main_language_properties);
    if(auditSocket!=null)
      auditSocket.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
