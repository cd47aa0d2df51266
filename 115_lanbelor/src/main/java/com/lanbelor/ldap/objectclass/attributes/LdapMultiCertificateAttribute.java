/*
 * Builds a multi-valued binary attribute from certificates by storing each certificate's encoded
 * bytes under the attribute name with ";binary" appended. The certificate constructors encode
 * first and then delegate to the byte constructors, which are the only place the suffix is added,
 * so it appears exactly once; for example "userCertificate" becomes "userCertificate;binary".
 */
package com.lanbelor.ldap.objectclass.attributes;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * <h1>LDAP Multi-Value Certificate Attribute</h1>
 * <p>
 * @see LdapAttributeType
 * @see LdapMultiBinaryAttribute
 */
public class LdapMultiCertificateAttribute extends LdapMultiBinaryAttribute
{
	private static final long serialVersionUID = -4793433861218503153L;
	
	public static final String binary_type = ";binary";
	
	public LdapMultiCertificateAttribute( String attribute, Certificate[] certificates ) throws CertificateEncodingException
	{
		this(attribute, getCertificatesByteData(certificates));
	}
	
	private static byte[][] getCertificatesByteData( Certificate[] certificates ) throws CertificateEncodingException
	{
		// Encoding stops at the first certificate that fails, throwing
		// CertificateEncodingException before any attribute is built.
		byte[][] byte_data = new byte[certificates.length][];
		
		for(int i=0; i<certificates.length; i++)
			byte_data[i] = certificates[i].getEncoded();
		
		return(byte_data);
	}
	
	public LdapMultiCertificateAttribute( String attribute, Certificate certificate ) throws CertificateEncodingException
	{
		this(attribute, certificate.getEncoded());
	}
	
	public LdapMultiCertificateAttribute( String attribute, byte[][] values )
	{
		super(attribute + binary_type, values);
	}
	
	public LdapMultiCertificateAttribute( String attribute, byte[] value )
	{
		super(attribute + binary_type, value);
	}
	
	public LdapMultiCertificateAttribute( String attribute, String[] values )
	{
		super(attribute + binary_type, values);
	}
}
