/*
 * Tab panel with "Initiating Gateway" and "Responding Gateway" tabs. The configurations are
 * created inline and not kept, and the panel is not a LanguageChangeListener.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ClientConfiguration;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;

public class XcaTabPanel extends TabPanel
{
  public XcaTabPanel()
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("XCA");
    setHeight(800);

    Panel xcaInitiating = new Panel();
    xcaInitiating.setTitle("Initiating Gateway");
    // The initiating gateway is a ServerConfiguration, while the responding gateway below is a
    // ClientConfiguration.
    xcaInitiating.add(new ServerConfiguration("XcaInitiatingGateway",  "com.lanbelor.configuration.provider.XcaInitiatingGatewayProvider"));

    Panel xcaResponding = new Panel();
    xcaResponding.setTitle("Responding Gateway");
    xcaResponding.add(new ClientConfiguration("XcaRespondingGateway",  "com.lanbelor.configuration.provider.XcaRespondingGatewayProvider"));

    add(xcaInitiating);
    add(xcaResponding);
  }
}
