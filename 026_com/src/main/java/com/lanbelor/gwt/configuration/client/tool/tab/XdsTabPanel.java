/*
 * Tab panel with five tabs in the order Domain, Source, Repository, Registry and Consumer. Only
 * the domain uses a ServerConfiguration; the other four use ClientConfiguration. Nothing is kept
 * in fields, and there is no language forwarding.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ClientConfiguration;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;

public class XdsTabPanel extends TabPanel
{
  public XdsTabPanel()
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("XDS");
    setHeight(800);

    Panel xdsDomain = new Panel();
    xdsDomain.setTitle("Domain");
    // Two-argument form: null organization, user and class parameter, with control "1".
    xdsDomain.add(new ServerConfiguration("XdsDomain",  "com.lanbelor.configuration.provider.XdsDomainProvider"));

    Panel xdsSource = new Panel();
    xdsSource.setTitle("Source");
    xdsSource.add(new ClientConfiguration("XdsSource",  "com.lanbelor.configuration.provider.XdsSourceProvider"));

    Panel xdsRepository = new Panel();
    xdsRepository.setTitle("Repository");
    xdsRepository.add(new ClientConfiguration("XdsRepository",  "com.lanbelor.configuration.provider.XdsRepositoryProvider"));

    Panel xdsRegistry = new Panel();
    xdsRegistry.setTitle("Registry");
    xdsRegistry.add(new ClientConfiguration("XdsRegistry",  "com.lanbelor.configuration.provider.XdsRegistryProvider"));

    Panel xdsConsumer = new Panel();
    xdsConsumer.setTitle("Consumer");
    xdsConsumer.add(new ClientConfiguration("XdsConsumer",  "com.lanbelor.configuration.provider.XdsConsumerProvider"));

    // These add calls fix the tab order shown to the user.
    add(xdsDomain);
    add(xdsSource);
    add(xdsRepository);
    add(xdsRegistry);
    add(xdsConsumer);
  }
}
