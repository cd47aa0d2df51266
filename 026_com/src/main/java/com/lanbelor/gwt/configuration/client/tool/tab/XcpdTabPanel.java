/*
 * Tab panel with "Initiating Gateway" and "Responding Gateway" tabs, each holding a
 * ServerConfiguration built with the two-argument constructor. Both are kept as fields so the
 * panel can pass on each language callback, initiating first.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class XcpdTabPanel extends TabPanel implements LanguageChangeListener
{
  private ServerConfiguration xcpdInitiating = null;
  private ServerConfiguration xcpdResponding = null;

  public XcpdTabPanel()
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("XCPD");
    setHeight(800);

    // Two-argument form, so organization, user and class parameter are null and the control dn is
    // "1".
    xcpdInitiating = new ServerConfiguration("XcpdInitiatingGateway",  "com.lanbelor.configuration.provider.XcpdInitiatingGatewayProvider");
    xcpdResponding = new ServerConfiguration("XcpdRespondingGateway",  "com.lanbelor.configuration.provider.XcpdRespondingGatewayProvider");

    Panel xcpdInitiatingPanel = new Panel();
    xcpdInitiatingPanel.setTitle("Initiating Gateway");
    xcpdInitiatingPanel.add(xcpdInitiating);

    Panel xcpdRespondingPanel = new Panel();
    xcpdRespondingPanel.setTitle("Responding Gateway");
    xcpdRespondingPanel.add(xcpdResponding);

    add(xcpdInitiatingPanel);
    add(xcpdRespondingPanel);
  }

  /**
   * Forwarding is the only way these configurations learn the language, because the panel keeps
   * the only references to them.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    xcpdInitiating.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    xcpdResponding.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    xcpdInitiating.onLanguageChange(selected_language_code, direction, main_language_properties);
    xcpdResponding.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
