package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.base.TruststoreCertificate;
import com.lanbelor.configuration.base.impl.TruststoreCertificateConfiguration;
import com.lanbelor.configuration.exception.ConfigurationAvailabilityException;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This class configures an TruststoreCertificate object from a configuration profile.
 * 
 * @see com.lanbelor.configuration.base.TruststoreCertificate
 * @see BaseConfigurator
 */
public class TruststoreCertificateConfigurator extends BaseConfigurator 
{
  /**
   * All lookups in this class go through this manager, so the constructor chosen decides which
   * repository is read.
   */
  private ConfigurationManager2 manager = null;
  
  /**
   * The name of the Spirit configuration object for which the configurator class produces instances.
   */
  public static final String OBJECT = "TruststoreCertificate";
  
  /**
   * The name of the instance of an Spirit configuration object which should be configured.
   */
  public static final String INSTANCE = "Spirit truststore certificate";

  /**
   * Builds the manager without an LDAP connection.
   */
  public TruststoreCertificateConfigurator()
  {
    manager = new ConfigurationManager2();
  }
  
  /**
   * 
   * @param connection An ldap connection used to access ldap repositories.
   */
  public TruststoreCertificateConfigurator(LdapConnection connection)
  {
    // Lookups through this manager use the supplied LDAP connection.
    manager = new ConfigurationManager2(connection);
  }

  /**
   * Configures an TruststoreCertificate configuration object from the "Spirit truststore certificate" stream of a configuration profile.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return A configured TruststoreCertificate configuration object loaded from the referenced configuration object.
   */
  public TruststoreCertificate configure() throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Reads the instance named by INSTANCE, which SSLConfigurator uses as its default truststore
    // certificate.
    return configure(INSTANCE);    
  }
  
  /**
   * Configures an TruststoreCertificate configuration object from a configuration object instance of a configuration profile.
   * @param instance_name The name of a configuration object stream from a configuration profile.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return A configured TruststoreCertificate configuration object loaded from the referenced configuration object.
   */
  public TruststoreCertificate configure(String instance_name) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Module lookup is keyed by object name, instance name and "1"; the "1" is passed as given,
    // and the instance is selected by name instead of by DN.
    ConfigurationData configuration_data = new ConfigurationData(TruststoreCertificateConfigurator.OBJECT,
            instance_name, "1");
    // The raw Spirit configuration data is wrapped, so values are read from it through the
    // wrapper's getters.
    return new TruststoreCertificateConfiguration(manager.getModuleConfiguration(configuration_data).getSpiritConfigurationData());
  }
  
  /**
   * Not supported for truststore certificate configurations.
   * @param instance_name Name of which instances should be created. 
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return Always null.
   */
  public Object[] configureInstances(String instance_name) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Callers get null, not an empty array.
    return null;    //nothing to do just return null!
  }  
    
  /**
   * Configures a specific instance of a Spirit configuration object from a configuration profile.
   * @param dn A distinguished name specifying exactly one configuration object instance.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return A configured TruststoreCertificate configuration object loaded from the referenced configuration object.
   */  
  public TruststoreCertificate configureInstance(String dn) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException                            
  {
    // The DN is looked up under OBJECT, so the entry must be a TruststoreCertificate object.
    return new TruststoreCertificateConfiguration(manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
  }
  
}
