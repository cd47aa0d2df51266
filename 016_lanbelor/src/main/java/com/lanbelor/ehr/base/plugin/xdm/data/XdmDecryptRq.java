/*
 * Request for the decrypt certificate upload. It carries the directory ID from XdmRq plus two
 * parallel sets of key material, one for a certificate and one for a signature, each with type,
 * filename, input stream, alias and password, and a flag for signature validation. Every field
 * starts as null or false. The setters store values without any checks.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import java.io.InputStream;

public class XdmDecryptRq extends XdmRq {

	private static final long serialVersionUID = -2819447282347733297L;

	//certificate decrypt values
	private String certificateType = null;
	private String certificateFilename = null;
	/**
	 * Stored as given; this class never reads or closes the stream.
	 */
	private InputStream certificateInputStream = null;
	private String certificateAlias = null;
	private String certificatePassword = null;
	private String signatureType = null;
	private String signatureFilename = null;
	private InputStream signatureInputStream = null;
	private String signatureAlias = null;
	private String signaturePassword = null;
	/**
	 * Remains false unless setSignatureValidate(true) is called.
	 */
	private boolean signatureValidate = false;

	public XdmDecryptRq()
	{
		super();
	}

	/**
	 * Sets only the directory ID; all certificate and signature fields stay null.
	 */
	public XdmDecryptRq(String directoryID)
	{
		super(directoryID);
	}

	public void setCertificateType(String type)
	{
		certificateType = type;
	}

	public String getCertificateType()
	{
		return certificateType;
	}

	public void setCertificateFilename(String filename)
	{
		certificateFilename = filename;
	}

	public String getCertificateFilename()
	{
		return certificateFilename;
	}

	public void setCertificateInputStream(InputStream in)
	{
		certificateInputStream = in;
	}

	public InputStream getCertificateInputStream()
	{
		return certificateInputStream;
	}

	public void setCertificateAlias(String alias)
	{
		certificateAlias = alias;
	}

	public String getCertificateAlias()
	{
		return certificateAlias;
	}

	public void setCertificatePassword(String password)
	{
		certificatePassword = password;
	}

	public String getCertificatePassword()
	{
		return certificatePassword;
	}

	public void setSignatureType(String type)
	{
		signatureType = type;
	}

	public String getSignatureType()
	{
		return signatureType;
	}

	public void setSignatureFilename(String filename)
	{
		signatureFilename = filename;
	}

	public String getSignatureFilename()
	{
		return signatureFilename;
	}

	public void setSignatureInputStream(InputStream in)
	{
		signatureInputStream = in;
	}

	public InputStream getSignatureInputStream()
	{
		return signatureInputStream;
	}

	public void setSignatureAlias(String alias)
	{
		signatureAlias = alias;
	}

	public String getSignatureAlias()
	{
		return signatureAlias;
	}

	public void setSignaturePassword(String password)
	{
		signaturePassword = password;
	}

	public String getSignaturePassword()
	{
		return signaturePassword;
	}

	public boolean isSignatureValidate()
	{
		return signatureValidate;
	}

	public void setSignatureValidate(boolean signatureValidate)
	{
		this.signatureValidate = signatureValidate;
	}

	@Override
	public String toString()
	{
		// Adds directory ID, both types and filenames, and the validate flag to the base request
		// text. Aliases, passwords and streams are not written.
		StringBuffer buffer = toStringBaseRequest(getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		buffer.append("Certificate Type: " + getCertificateType() + "\n");
		buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
		buffer.append("Signature Type: " + getSignatureType() + "\n");
		buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
		buffer.append("Signature Validate: " + isSignatureValidate() + "\n");
		return buffer.toString();
	}
}
