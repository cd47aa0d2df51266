/*
 * Reads a private certificate's settings from the "Certificates"/"Private Certificate" section of
 * the wrapped configuration: the certificate file contents as bytes, plus its password, alias,
 * type, access type and file system path. Each getter performs its own lookup and keeps nothing in
 * this object.
 */
package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.PrivateCertificate;
import com.lanbelor.configuration.exception.ConfigurationException;

public class PrivateCertificateConfiguration extends ConfigurationWrapper implements PrivateCertificate
{
  public PrivateCertificateConfiguration(Configuration configuration)
  {
    super(configuration);
  }

  public byte[] getPrivateCertificate() throws ConfigurationException 
  {
    // The certificate file is read as a binary value, unlike the other keys here, which are all
    // read as strings.
    return getConfiguration().getBinaryValue(new String[]{"Certificates", "Private Certificate"}, "Certificate File");
  }
  
  public String getPrivateCertificatePassword() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"Certificates", "Private Certificate"}, "Certificate Password");
  }
  
  public String getPrivateCertificateAlias() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"Certificates", "Private Certificate"}, "Certificate Alias");
  }
  
  public String getPrivateCertificateType() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"Certificates", "Private Certificate"}, "Certificate Type");
  }
  
  public String getPrivateCertificateAccessType() throws ConfigurationException 
  {
    return getConfiguration().getStringValue(new String[]{"Certificates", "Private Certificate"}, "Certificate Access Type");
  }
  
  public String getFileSystemPrivateCertificate() throws ConfigurationException 
  {
    // Reads the "Certificate Path" key, the file system location, as opposed to the certificate
    // bytes returned by getPrivateCertificate.
    return getConfiguration().getStringValue(new String[]{"Certificates", "Private Certificate"}, "Certificate Path");
  }
  
}
