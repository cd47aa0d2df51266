package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.PrivateCertificate;
import com.lanbelor.configuration.base.SSL;
import com.lanbelor.configuration.base.TruststoreCertificate;
import com.lanbelor.configuration.exception.ConfigurationException;

/**
 * The certificate references are read from the wrapped configuration. The certificate values come
 * from the objects passed to the setters, and each getter returns null while its certificate is
 * unset.
 */
public class SSLConfiguration extends ConfigurationWrapper implements SSL
{ 
  //these fields are set through the appropriate setters and stay null until then
  private PrivateCertificate privateCertificate = null;
  private TruststoreCertificate trustedCertificate = null;

  public SSLConfiguration(Configuration configuration) throws ConfigurationException
  {
    super(configuration);
  }
  
  /**
   * An empty result is how SSLConfigurator recognises that no private certificate is configured.
   */
  public String getPrivateCertificateReference() throws ConfigurationException
  {
    //return the distinguished name of a private certificate
    return getConfiguration().getStringValue(new String[]{"Security", "Certificates"}, "Private Certificate");
  }
  
  public void setPrivateCertificate(PrivateCertificate certificate)
  {
    //set the private certificate used by the private certificate getters
    privateCertificate = certificate;
  }
    
  public String getTruststoreCertificateReference() throws ConfigurationException
  {
    //return the distinguished name of a trustore certificate
    return getConfiguration().getStringValue(new String[]{"Security", "Certificates"}, "Truststore Certificate");
  }
  
  public void setTruststoreCertificate(TruststoreCertificate certificate)
  {
    //set the truststore certificate used by the trusted certificate getters
    trustedCertificate = certificate;
  }

  @Override
  public String getTrustedCertificateAccessType() throws ConfigurationException 
  {
    //Return the access type of the configured truststore certificate if available
    if(trustedCertificate == null)
      return null;
    return trustedCertificate.getTrustedCertificateAccessType();
  }

  @Override
  public String getPrivateCertificateAccessType() throws ConfigurationException 
  {
    //Return the access type of the configured private certificate if available
    if(privateCertificate == null)
      return null;
    return privateCertificate.getPrivateCertificateAccessType();    
  }

  @Override
  public String getFileSystemTrustedCertificate() throws ConfigurationException 
  {
    //Return the path to the configured truststore certificate if available
    if(trustedCertificate == null)
      return null;
    return trustedCertificate.getFileSystemTrustedCertificate();    
  }

  @Override
  public String getFileSystemPrivateCertificate() throws ConfigurationException 
  {
    //Return the path to the configured private certificate if available
    if(privateCertificate == null)
      return null;
    return privateCertificate.getFileSystemPrivateCertificate();     
  }

  @Override
  public boolean isSSLPossible() throws ConfigurationException 
  {//at least both certificates must be available for encrypted communication
    // If a certificate is set but its password value is null, length() throws here. Both
    // certificates need a non-empty password for this to return true.
    if(getPrivateCertificate() != null && getPrivateCertificatePassword().length() != 0 &&
       getTrustedCertificate() != null && getTrustedCertificatePassword().length() != 0)
      return true;
    else
      return false;
  }
  
  @Override
  public byte[] getPrivateCertificate() throws ConfigurationException 
  {
    if(privateCertificate == null)
      return null;
    return privateCertificate.getPrivateCertificate();
  }
  
  @Override
  public String getPrivateCertificatePassword() throws ConfigurationException 
  {
    if(privateCertificate == null)
      return null;
    return privateCertificate.getPrivateCertificatePassword();
  }
  
  @Override
  public String getPrivateCertificateAlias() throws ConfigurationException 
  {
    if(privateCertificate == null)
      return null;
    return privateCertificate.getPrivateCertificateAlias();
  }
  
  @Override
  public String getPrivateCertificateType() throws ConfigurationException 
  {
    if(privateCertificate == null)
      return null;
    return privateCertificate.getPrivateCertificateType();
  }
  
  @Override
  public byte[] getTrustedCertificate() throws ConfigurationException 
  {
    if(trustedCertificate == null)
      return null;
    return trustedCertificate.getTrustedCertificate();
  }
  
  @Override
  public String getTrustedCertificatePassword() throws ConfigurationException 
  {
    if(trustedCertificate == null)
      return null;
    return trustedCertificate.getTrustedCertificatePassword();
  }
  
  @Override
  public String getTrustedCertificateType() throws ConfigurationException 
  {
    if(trustedCertificate == null)
      return null;
    return trustedCertificate.getTrustedCertificateType();
  }
  
  @Override
  public String[] getCipherSuites() throws ConfigurationException 
  {
    //get all configured cipher suites as array
    return getConfiguration().getStringMultiValue(new String[]{"Security", "Cipher Suites"}, "Cipher Suites");
  }
}
