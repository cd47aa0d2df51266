package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.PrivateCertificate;
import com.lanbelor.configuration.base.SSL;
import com.lanbelor.configuration.base.TruststoreCertificate;
import com.lanbelor.configuration.base.impl.PrivateCertificateConfiguration;
import com.lanbelor.configuration.base.impl.SSLConfiguration;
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
 * This class configures a SSL configuration object from a configuration stream.
 * 
 * @see com.lanbelor.configuration.base.SSL
 * @see BaseConfigurator
 */
public class SSLConfigurator extends BaseConfigurator
{
  /**
   * The manager resolves certificate references that are not the default certificate, and loads
   * SSL objects by DN.
   */
  private ConfigurationManager2 manager = null;
  /**
   * Supplies the default private certificate, whose DN is compared against the SSL object's
   * reference.
   */
  private PrivateCertificateConfigurator pcertificate_config = null;
  /**
   * Supplies the default truststore certificate, compared the same way as the private one.
   */
  private TruststoreCertificateConfigurator tcertificate_config = null;
  
  /**
   * The name of the Spirit configuration object for which the configurator class produces instances.
   */
  public static final String OBJECT = "SSL";
  
  /**
   * The name of the instance of an Spirit configuration object which should be configured.
   */
  public static final String INSTANCE = "Spirit ssl";
    
  /**
   * Builds the manager and both certificate configurators without an LDAP connection.
   */
  public SSLConfigurator()
  {
    manager = new ConfigurationManager2();
    pcertificate_config = new PrivateCertificateConfigurator();
    tcertificate_config = new TruststoreCertificateConfigurator();
  }
    
  /**
   * 
   * @param connection An ldap connection used to access ldap repositories.
   */
  public SSLConfigurator(LdapConnection connection)
  {
    // The same connection is passed to the manager and both sub configurators, so every lookup
    // made by this configurator goes through one repository.
    manager = new ConfigurationManager2(connection);
    pcertificate_config = new PrivateCertificateConfigurator(connection);
    tcertificate_config = new TruststoreCertificateConfigurator(connection);
  }
    
  /**
   * Delegates to configure(String) with the "Spirit ssl" instance name.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return The result of configure(String), which is always null.
   */
  public SSL configure() throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Because configure(String) returns null, this method always yields null as well.
    return configure(INSTANCE);    
  }
  
  /**
   * Not supported for SSL configurations; use configure(Configuration) or configureInstance(String) instead.
   * @param consumer_instance_name The name of a configuration object stream from a configuration profile.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return Always null.
   */
  public SSL configure(String consumer_instance_name) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Callers get no SSL object here and must be ready for null.
    return null;    //nothing to do just return null!
  }
  
  /**
   * Configures a SSL configuration object from a Spirit configuration object and create all sub configuration objects.
   * @param configuration An Spirit configuration object maybe containing a reference to configuration object
   *                      describing a SSL configuration.
   * @throws NamingException Thrown if the configuration refers to an LDAP repository which is faulty.
   * @throws com.lanbelor.configuration.exception.ConfigurationException Thrown if the configuration data is not valid.
   * @throws java.io.IOException Thrown on an input / output error.
   * @throws org.xml.sax.SAXException Thrown on a SAX error.
   * @throws javax.xml.parsers.ParserConfigurationException Thrown if an internal SAXParser cannot be configured.
   * @throws com.lanbelor.ldap.exception.ConcurrentModificationException Thrown on a concurrent ldap modification.
   * @throws com.lanbelor.configuration.exception.ConfigurationAvailabilityException Thrown if the configuration of a module is not valid.
   * @return A configured SSL configuration object loaded from the referenced configuration object.
   */
  public SSL configure(Configuration configuration) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    //load the default private certificate
    PrivateCertificate pcertificate = pcertificate_config.configure();
    //load the default truststore certificate
    TruststoreCertificate tcertificate = tcertificate_config.configure();
      
    // Both default certificates are loaded before any reference is examined, so a failure loading
    // either default aborts the whole call, even when the SSL object references neither.
    String pdn = pcertificate.getDN();
    String tdn = tcertificate.getDN();
      
    //check for a private certificate reference
    SSLConfiguration ssl = new SSLConfiguration(configuration);
    // An empty reference leaves the private certificate unset, and every private certificate
    // getter on the result then returns null.
    if(ssl.getPrivateCertificateReference().length() != 0)
    {
      // A reference that equals the default DN reuses the already loaded default instead of
      // fetching the same entry again by its DN.
      if(ssl.getPrivateCertificateReference().equals(pdn))
        ssl.setPrivateCertificate(pcertificate);    //reference points to the default private certificate
      else
        ssl.setPrivateCertificate(new PrivateCertificateConfiguration(
                manager.getConfiguration(ssl.getPrivateCertificateReference(), "PrivateCertificate").getSpiritConfigurationData()));
    }
      
    //check for a truststore certificate reference
    if(ssl.getTruststoreCertificateReference().length() != 0)
    {
      // This follows the same rule as the private certificate: an exact string match on the DN
      // reuses the default, and anything else is fetched as a TruststoreCertificate object.
      if(ssl.getTruststoreCertificateReference().equals(tdn)) //reference points to the default truststore certificate
        ssl.setTruststoreCertificate(tcertificate);
      else
        ssl.setTruststoreCertificate(new TruststoreCertificateConfiguration(
                manager.getConfiguration(ssl.getTruststoreCertificateReference(), "TruststoreCertificate").getSpiritConfigurationData()));
    }
    
    // The result wraps the given configuration, so the reference strings are read from the
    // caller's object, not from the repository.
    return ssl;
  }
  
  /**
   * Not supported for SSL configurations.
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
   * @return A configured SSL configuration object loaded from the referenced configuration object.
   */  
  public SSL configureInstance(String dn) throws NamingException, ConfigurationException, java.io.IOException, 
                                SAXException, ParserConfigurationException, ConcurrentModificationException,
                                ConfigurationAvailabilityException
  {
    // Unlike configure(Configuration), no defaults are loaded here. Each non-empty reference is
    // always resolved through the sub configurator by its DN.
    SSLConfiguration ssl = new SSLConfiguration(manager.getConfiguration(dn, OBJECT).getSpiritConfigurationData());
    // An empty reference leaves that certificate null, so isSSLPossible() on the result returns
    // false.
    if(ssl.getPrivateCertificateReference().length() != 0)
      ssl.setPrivateCertificate(pcertificate_config.configureInstance(ssl.getPrivateCertificateReference()));
    if(ssl.getTruststoreCertificateReference().length() != 0)
      ssl.setTruststoreCertificate(tcertificate_config.configureInstance(ssl.getTruststoreCertificateReference()));
    return ssl;
  }
}
