/*
 * Tab panel with "Private" and "Trusted" tabs. Each tab holds a ModuleConfiguration built from a
 * location name and a provider class name. Both language callbacks are passed on to the two
 * configurations in the same order, private first.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ModuleConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class CertificateTabPanel extends TabPanel implements LanguageChangeListener
{
  private ModuleConfiguration privateCertificate = null;
  private ModuleConfiguration trustedCertificate = null;

  public CertificateTabPanel()
  {
    super();

    // Tabs shrink to fit the strip but not below 115 pixels; 135 is their preferred width.
    setResizeTabs(true);
    setMinTabWidth(115);
    setTabWidth(135);
    setTitle("Certificates");
    setHeight(800);

    // Each configuration pairs a location name with the provider class that serves it; the two
    // differ only in these strings.
    privateCertificate = new ModuleConfiguration("PrivateCertificate",  "com.lanbelor.configuration.provider.PrivateCertificateProvider");
    trustedCertificate = new ModuleConfiguration("TruststoreCertificate",  "com.lanbelor.configuration.provider.TruststoreCertificateProvider");

    Panel privateCertificatePanel = new Panel();
    privateCertificatePanel.setTitle("Private");
    privateCertificatePanel.add(privateCertificate);

    Panel trustedCertifcatePanel = new Panel();
    trustedCertifcatePanel.setTitle("Trusted");
    trustedCertifcatePanel.add(trustedCertificate);

    add(privateCertificatePanel);
    add(trustedCertifcatePanel);
  }

  /**
   * Both configurations must receive the initial language, or their labels stay untranslated.
   */
  public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    privateCertificate.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
    trustedCertificate.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
  }

  public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
  {
    privateCertificate.onLanguageChange(selected_language_code, direction, main_language_properties);
    trustedCertificate.onLanguageChange(selected_language_code, direction, main_language_properties);
  }
}
