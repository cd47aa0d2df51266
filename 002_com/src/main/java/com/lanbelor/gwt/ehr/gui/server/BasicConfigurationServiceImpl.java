/*
 * Answers the client's basic configuration request by reading two configurations and copying
 * selected values into a BasicConfiguration. The portal application configuration supplies the
 * language settings and the list of active identity providers. The affinity domain plugin
 * configuration supplies the regional ID and the XDR source and recipient. A transaction is opened
 * before the reads and stopped after them, and any exception is printed and rethrown to the RPC
 * caller.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfigurationService;
import com.lanbelor.gwt.ehr.gui.client.rpc.IdentityProviderConfiguration;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

public class BasicConfigurationServiceImpl extends VerboseRemoteServiceServlet implements BasicConfigurationService
{
  private static final long serialVersionUID = 2617943574949928984L;
  
  // ------------------------------------------------------------------------
  // Method from BasicConfigurationService
  // ------------------------------------------------------------------------
  @Override
  public BasicConfiguration requestBasicConfiguration () throws Exception
  {
    try
    {
      return getBasicConfiguration ();
    }
    catch(Exception Exception)
    {
      Exception.printStackTrace();
      throw Exception;
    }
  }
  
  private BasicConfiguration getBasicConfiguration () throws Exception
  {
    BasicConfiguration configuration = new BasicConfiguration ();
    
    Transaction t = new Transaction (new Action("BasicConfiguration"), "BasicConfiguration", "BasicConfiguration");
    
    Configuration portalConfiguration = getPortalConfiguration ();
 
    // All language values come from the Client/Language section.
    configuration.setCountryLanguage(portalConfiguration.getBooleanValue (new String[]{"Client","Language"}, "Country Language Chooser"));
    
    // The default country is read only when the country language chooser is on; otherwise it is
    // not set here. The default language is read in both cases.
    if(configuration.isCountryLanguage())
    {
      configuration.setDefaultCountry(portalConfiguration.getStringValue (new String[]{"Client","Language"}, "Default Country"));
    }
    
    configuration.setDefaultLanguage(portalConfiguration.getStringValue (new String[]{"Client","Language"}, "Default Language"));
    
    // Only entries of the Identity Provider Login section that hold an Identity Provider URL key
    // are returned.
    ConfigEntry[] configEntries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Client","Identity Provider Login"},"Identity Provider URL");
    
    for(ConfigEntry configEntry : configEntries)
    {
      // Inactive providers are skipped, so the client gets one IdentityProviderConfiguration per
      // active entry, added in the order the entries came back.
      if(configEntry.getBooleanValue("Identity Provider active"))
      {
        String url                  = configEntry.getStringValue("SAML Receiver URL");
        String issuer               = configEntry.getStringValue("Authentication Issuer");
        String audienceRestriction  = configEntry.getStringValue("Audience Restriction");
        String purposeOfUse         = configEntry.getStringValue("Purpose of use");
        String loginUrl             = configEntry.getStringValue("Identity Provider URL");
        String loginPageTarget      = configEntry.getStringValue("Identity Provider Page Target");
        String logoutUrl            = configEntry.getStringValue("Identity Provider Logout URL");
        
        // The constructor takes its values by position: alias, login URL, page target, logout URL,
        // SAML receiver URL, issuer, audience restriction and purpose of use. The order of the
        // arguments must match.
        configuration.addIdentityProviderConfiguration(new IdentityProviderConfiguration(configEntry.getStringValue("Identity Provider alias"), loginUrl, loginPageTarget, logoutUrl, url, issuer, audienceRestriction, purposeOfUse));
      }
    }
    
    Configuration affinityConfiguration = getAffinityConfiguration ();
    
    configuration.setRegionalID (affinityConfiguration.getStringValue (new String[]{"AFFINITYDOMAIN","Main"}, "regionalID"));
    configuration.setXdrSource(affinityConfiguration.getStringValue (new String[]{"AFFINITYDOMAIN","XDR"}, "xdrSource"));
    configuration.setXdrRecipient(affinityConfiguration.getStringValue (new String[]{"AFFINITYDOMAIN","XDR"}, "xdrRecipient"));
    
    // This is reached only if every read above succeeded.
    t.stop();
    
    return configuration;
  }
  
  private Configuration getPortalConfiguration () throws Exception
  {
    ConfigurationManager2 configuration_manager = new ConfigurationManager2();
    ConfigurationData cd = new ConfigurationData ("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "EllaLin","0");
    
    // Portal values come from the server configuration for this application template.
    ConfigurationData cfg = configuration_manager.getServerConfiguration(cd,null,null);
    return (Configuration)cfg.getSpiritConfigurationData();
  }
  
  private Configuration getAffinityConfiguration () throws Exception
  {
    ConfigurationManager2 configuration_manager = new ConfigurationManager2();
    ConfigurationData cd = new ConfigurationData ("EHR2_AffinityDomainPlugin_TEMPLATE", "EllaLin_AffinityDomainPlugin", "EllaLin","0");
    
    // Affinity values come from the client configuration, and the lookups use its merged view.
    ConfigurationData cfg = configuration_manager.getClientConfiguration(cd,null, null).getMergedConfiguration();
    return (Configuration)cfg.getSpiritConfigurationData();
  }
}
