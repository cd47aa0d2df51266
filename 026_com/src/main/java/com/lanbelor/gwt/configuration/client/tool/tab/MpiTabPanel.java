/*
 * Tab panel with six tabs, three ServerConfiguration and three ClientConfiguration. Each is built
 * with the two-argument constructor, so organization, user and class parameter are null and
 * control is "1". Both language callbacks are sent to all six in field order. The tab order
 * differs: the document registry tab comes second.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ClientConfiguration;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class MpiTabPanel extends TabPanel implements LanguageChangeListener
{
  /**
   * pixV2Supplier and pixV3Supplier are configured for the PDQV2Supplier and PDQV3Supplier
   * locations and appear under the "Pdq V2 Supplier" and "Pdq V3 Supplier" titles.
   */
  private ServerConfiguration pixV3Manager      = null;
  private ClientConfiguration pixV2Consumer     = null;
  private ClientConfiguration docRegistry       = null;
  private ClientConfiguration pixV3Consumer     = null;
  private ServerConfiguration pixV2Supplier     = null;
  private ServerConfiguration pixV3Supplier     = null;

  public MpiTabPanel()
  {
    super();

    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("MPI");
    setHeight(800);

    // Each location name must match its provider class, since both go unchanged to the
    // configuration.
    pixV3Manager    = new ServerConfiguration("PIXV3Manager", "com.lanbelor.configuration.provider.PixV3ManagerProvider");
    pixV2Consumer    = new ClientConfiguration("PIXV2Consumer", "com.lanbelor.configuration.provider.PixV2ConsumerProvider");
    docRegistry    = new ClientConfiguration("DocumentRegistry", "com.lanbelor.configuration.provider.DocumentRegistryProvider");
    pixV3Consumer    = new ClientConfiguration("PIXV3Consumer", "com.lanbelor.configuration.provider.PixV3ConsumerProvider");
    pixV2Supplier    = new ServerConfiguration("PDQV2Supplier", "com.lanbelor.configuration.provider.PdqV2SupplierProvider");
    pixV3Supplier     = new ServerConfiguration("PDQV3Supplier", "com.lanbelor.configuration.provider.PdqV3SupplierProvider");

    Panel pixManagerPanel = new Panel();
    pixManagerPanel.setTitle("Pix Manager");
    pixManagerPanel.add(pixV3Manager);

    Panel documentRegistryPanel = new Panel();
    documentRegistryPanel.setTitle("Document Registry");
    documentRegistryPanel.add(docRegistry);

    Panel pix2ConsumerPanel = new Panel();
    pix2ConsumerPanel.setTitle("Pix V2 Consumer");
    pix2ConsumerPanel.add(pixV2Consumer);

    Panel pix3ConsumerPanel = new Panel();
    pix3ConsumerPanel.setTitle("Pix V3 Consumer");
    pix3ConsumerPanel.add(pixV3Consumer);

    Panel pdq2SupplierPanel = new Panel();
    pdq2SupplierPanel.setTitle("Pdq V2 Supplier");
    pdq2SupplierPanel.add(pixV2Supplier);

    Panel pdq3SupplierPanel = new Panel();
    pdq3SupplierPanel.setTitle("Pdq V3 Supplier");
    pdq3SupplierPanel.add(pixV3Supplier);

    // Tab order comes from these add calls, not from the field declarations.
    add(pixManagerPanel);
    add(documentRegistryPanel);
    add(pix2ConsumerPanel);
    add(pix3ConsumerPanel);
    add(pdq2SupplierPanel);
    add(pdq3SupplierPanel);
  }

  /**
   * Forwards to all six configurations. A configuration added later must also be listed here and
   * in onLanguageChange, or it will not follow the language.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    pixV3Manager.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    pixV2Consumer.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    docRegistry.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    pixV3Consumer.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    pixV2Supplier.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    pixV3Supplier.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  /**
   * Same six targets and order as the initial notification.
   */
  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    pixV3Manager.onLanguageChange(selected_language_code, direction, main_language_properties);
    pixV2Consumer.onLanguageChange(selected_language_code, direction, main_language_properties);
    docRegistry.onLanguageChange(selected_language_code, direction, main_language_properties);
    pixV3Consumer.onLanguageChange(selected_language_code, direction, main_language_properties);
    pixV2Supplier.onLanguageChange(selected_language_code, direction, main_language_properties);
    pixV3Supplier.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
