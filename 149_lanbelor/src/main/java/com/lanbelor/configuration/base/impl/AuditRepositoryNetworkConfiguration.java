/*
 * Exposes an audit repository's network settings, read from the "Audit Repository" section of the
 * wrapped configuration, and also implements SSL by forwarding every certificate and cipher-suite
 * query to the SSL object attached through the inherited setSSL. Host, ports and protocol come
 * straight from configuration keys, while isSecure is fixed to false. The SSL methods need setSSL
 * to have been called first, because getSSL returns null until then and each forwarding call
 * dereferences its result.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.AuditRepositoryNetwork;
import com.lanbelor.configuration.base.SSL;
import com.lanbelor.configuration.exception.ConfigurationException;

public class AuditRepositoryNetworkConfiguration extends ConfigurationWrapper
        implements AuditRepositoryNetwork, SSL
{
  
  public AuditRepositoryNetworkConfiguration(Configuration config)
  {
    super(config);
  }

  public String getHost() throws ConfigurationException 
  {
    //returns the hostname of the AUDIT repository configuration object
    return getConfiguration().getStringValue(new String[]{"Audit Repository"}, "Hostname");
  }
  
  public int getUDPPort() throws ConfigurationException 
  {
    //returns the UDP port of the AUDIT repository configuration object
    return getConfiguration().getIntValue(new String[]{"Audit Repository"}, "UDP Port"); 
  }
  
  /**
   * Returns false whatever the configuration holds; whether a TLS connection can be built is
   * answered separately by isSSLPossible.
   */
  public boolean isSecure() throws ConfigurationException 
  {
    return false;   //always false
  }
  
  /**
   * Returns the value of the "TCP Port" key from the same section used for the host and the UDP
   * port.
   */
  public int getTCPOverTLSPort() throws ConfigurationException
  {
    //return the AUDIT TCP port value
    return getConfiguration().getIntValue(new String[]{"Audit Repository"}, "TCP Port"); 
  }

  public String getProtocol() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"Audit Repository"}, "Protocol");    
  }

  public boolean isSSLPossible() throws ConfigurationException 
  {
    //To check if a secure socket connection is possible it must be checked if the needed ssl items are available
    return getSSL().isSSLPossible();
  }
  
  /**
   * Each certificate getter below passes the call unchanged to the attached SSL object, so any
   * null result for a missing certificate comes from that object, not from this class.
   */
  public byte[] getPrivateCertificate() throws ConfigurationException 
  {
    return getSSL().getPrivateCertificate();
  }
  
  public String getPrivateCertificatePassword() throws ConfigurationException 
  {
    return getSSL().getPrivateCertificatePassword();
  }
  
  public String getPrivateCertificateAlias() throws ConfigurationException 
  {
    return getSSL().getPrivateCertificateAlias();
  }
  
  public String getPrivateCertificateType() throws ConfigurationException 
  {
    return getSSL().getPrivateCertificateType();
  }
  
  public byte[] getTrustedCertificate() throws ConfigurationException 
  {
    return getSSL().getTrustedCertificate();
  }
  
  public String getTrustedCertificatePassword() throws ConfigurationException 
  {
    return getSSL().getTrustedCertificatePassword();
  }
  
  public String getTrustedCertificateType() throws ConfigurationException 
  {
    return getSSL().getTrustedCertificateType();
  }
  
  /**
   * Cipher suites also come from the attached SSL object, not from the audit repository section.
   */
  public String[] getCipherSuites() throws ConfigurationException 
  {
    return getSSL().getCipherSuites();
  }

  public String getTrustedCertificateAccessType() throws ConfigurationException 
  {
    return getSSL().getTrustedCertificateAccessType();
  }

  public String getPrivateCertificateAccessType() throws ConfigurationException 
  {
    return getSSL().getPrivateCertificateAccessType();
  }

  public String getFileSystemTrustedCertificate() throws ConfigurationException 
  {
    return getSSL().getFileSystemTrustedCertificate();
  }

  public String getFileSystemPrivateCertificate() throws ConfigurationException 
  {
    return getSSL().getFileSystemPrivateCertificate();
  }
  
}
