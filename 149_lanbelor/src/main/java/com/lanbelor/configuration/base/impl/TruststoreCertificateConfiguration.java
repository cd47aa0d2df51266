package com.lanbelor.configuration.base.impl;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.base.TruststoreCertificate;
import com.lanbelor.configuration.exception.ConfigurationException;

/**
 * Implement the default Truststore interface
 */
public class TruststoreCertificateConfiguration extends ConfigurationWrapper implements TruststoreCertificate
{

	/**
	 * Constructor
	 * @param config the wrapped configuration
	 */
	public TruststoreCertificateConfiguration(Configuration config) 
	{
		// Every getter reads through the wrapped configuration, so the lookups below follow
		// whatever configuration is passed here.
		super(config);
	}

	/**
	 * Returns the content of the trusted certificate file
	 * @throws ConfigurationException 
	 */
	@Override
	public byte[] getTrustedCertificate() throws ConfigurationException 
	{
		// All five values share the section path Certificates / Trusted Certificate; renaming that
		// section in the stored XML breaks every getter of this class at once.
		return getConfiguration().getBinaryValue(
				new String[]{"Certificates","Trusted Certificate"}, "Certificate File");
	}
	
	/**
	 * Returns the password for the trusted certificate
	 * @throws ConfigurationException 
	 */
	@Override
	public String getTrustedCertificatePassword() throws ConfigurationException 
	{
		return getConfiguration().getStringValue(
				new String[]{"Certificates","Trusted Certificate"},"Certificate Password");
	}
	
	/**
	 * Returns the certificate type of the trusted certificate
	 * @throws ConfigurationException 
	 */
	@Override
	public String getTrustedCertificateType() throws ConfigurationException 
	{
		return getConfiguration().getStringValue(
				new String[]{"Certificates","Trusted Certificate"}, "Certificate Type");
	}
	
	/**
	 * Returns the access type of the trusted certificate
	 * @throws ConfigurationException 
	 */
	@Override
	public String getTrustedCertificateAccessType() throws ConfigurationException 
	{
		return getConfiguration().getStringValue(
				new String[]{"Certificates","Trusted Certificate"}, "Certificate Access Type");
	}
	
	/**
	 * Returns the path to the trusted certificate in the file system
	 * @throws ConfigurationException 
	 */
	@Override
	public String getFileSystemTrustedCertificate() throws ConfigurationException 
	{
		// This path sits beside the binary certificate content, so a caller may get the
		// certificate either as bytes or as a file location.
		return getConfiguration().getStringValue(
				new String[]{"Certificates","Trusted Certificate"}, "Certificate Path");
	}

}
