/*
 * Tab panel with "Repository" and "Consumer" tabs. It does not implement LanguageChangeListener
 * and keeps no fields, so the configurations get no language callbacks from it.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ClientConfiguration;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;

public class SvsTabPanel extends TabPanel
{
  public SvsTabPanel()
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("SVS");
    setHeight(800);

    Panel svsRepository = new Panel();
    svsRepository.setTitle("Repository");
    // Configurations are created inline, so no reference to them is kept.
    svsRepository.add(new ServerConfiguration("SvsRepository",  "com.lanbelor.configuration.provider.SvsRepositoryProvider"));

    Panel svsConsumer = new Panel();
    svsConsumer.setTitle("Consumer");
    svsConsumer.add(new ClientConfiguration("SvsConsumer",  "com.lanbelor.configuration.provider.SvsConsumerProvider"));

    add(svsRepository);
    add(svsConsumer);
  }
}
