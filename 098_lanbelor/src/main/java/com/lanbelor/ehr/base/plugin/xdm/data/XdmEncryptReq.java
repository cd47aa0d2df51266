package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

/**
 * Definition of the action request object for encrypting exported content.
 * 
 */
public class XdmEncryptReq extends EhrRequestBase {

	private static final long serialVersionUID = -2819447282347733297L;
	
	/** The directory where the zip file is referenced */
	private String directoryID = null;
	/** The zip file to be encrypted */
	private String targetFile = null;
	
	/** Certificate to used to encrypt the file */
	private String certificateType = null;
	/**
	 * These four fields describe the encryption certificate. The stream is only held by reference:
	 * this class neither reads, resets nor closes it.
	 */
	private String certificateFilename = null;
	private InputStream certificateInputStream = null;
	private String certificateAlias = null;
	private String certificatePassword = null;
	
	/** Signature to used to sign the file */
	private String signatureType = null;
	/**
	 * These describe the signing key in the same way as the certificate fields. The stream is
	 * likewise held but never read or closed here.
	 */
	private String signatureFilename = null;
	private InputStream signatureInputStream = null;
	private String signatureAlias = null;
	private String signaturePassword = null;
	
	/** Empty constructor **/
	public XdmEncryptReq() {
		super();
	}
	
	/**
	 * @param dir
	 * @param file
	 */
	public XdmEncryptReq(String dir, String file) {
		// The other fields stay null until set. The superclass no-arg constructor still runs
		// implicitly.
		setDirectoryID(dir);
		setTargetFile(file);
	}

	/**
	 * @param dir
	 */
	public void setDirectoryID(String dir) {
		this.directoryID = dir;
	}
	
	/**
	 * @return
	 */
	public String getDirectoryID() {
		return directoryID;
	}
	
	/**
	 * @param file
	 */
	public void setTargetFile(String file) {
		this.targetFile = file;
	}
	
	/**
	 * @return
	 */
	public String getTargetFile() {
		return targetFile;
	}
	
	/**
	 * @param type
	 */
	public void setCertificateType(String type) {
		this.certificateType = type;
	}
	
	/**
	 * @return
	 */
	public String getCertificateType() {
		return certificateType;
	}
	
	/**
	 * @param filename
	 */
	public void setCertificateFilename(String filename) {
		this.certificateFilename = filename;
	}
	
	/**
	 * @return
	 */
	public String getCertificateFilename() {
		return certificateFilename;
	}
	
	/**
	 * @param is
	 */
	public void setCertificateInputStream(InputStream is) {
		this.certificateInputStream = is;
	}
	
	/**
	 * @return
	 */
	public InputStream getCertificateInputStream() {
		return certificateInputStream;
	}
	
	/**
	 * @param alias
	 */
	public void setCertificateAlias(String alias) {
		this.certificateAlias = alias;
	}
	
	/**
	 * @return
	 */
	public String getCertificateAlias() {
		return certificateAlias;
	}
	
	/**
	 * @param password
	 */
	public void setCertificatePassword(String password) {
		certificatePassword = password;
	}
	
	/**
	 * @return
	 */
	public String getCertificatePassword() {
		return certificatePassword;
	}
	
	/**
	 * @param type
	 */
	public void setSignatureType(String type) {
		this.signatureType = type;
	}
	
	/**
	 * @return
	 */
	public String getSignatureType() {
		return signatureType;
	}
	
	/**
	 * @param filename
	 */
	public void setSignatureFilename(String filename) {
		this.signatureFilename = filename;
	}
	
	/**
	 * @return
	 */
	public String getSignatureFilename() {
		return signatureFilename;
	}
	
	/**
	 * @param is
	 */
	public void setSignatureInputStream(InputStream is) {
		this.signatureInputStream = is;
	}
	
	/**
	 * @return
	 */
	public InputStream getSignatureInputStream() {
		return signatureInputStream;
	}
	
	/**
	 * @param alias
	 */
	public void setSignatureAlias(String alias) {
		this.signatureAlias = alias;
	}
	
	/**
	 * @return
	 */
	public String getSignatureAlias() {
		return signatureAlias;
	}
	
	/**
	 * @param password
	 */
	public void setSignaturePassword(String password) {
		signaturePassword = password;
	}
	
	/**
	 * @return
	 */
	public String getSignaturePassword() {
		return signaturePassword;
	}
	
	/**
	 * Passwords are masked so they do not end up in logs.
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		// Both input streams are left out of the output, and both passwords are masked.
		StringBuffer buffer = toStringBaseRequest(this.getClass()); 	
    	buffer.append("DirectoryID: " + getDirectoryID() + "\n");
    	buffer.append("Target File: " + getTargetFile() + "\n");
    	buffer.append("Certificate Type: " + getCertificateType() + "\n");
    	buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
    	buffer.append("Certificate Alias: " + getCertificateAlias() + "\n");
    	// A set password prints as "****", even when it is empty. An unset one prints as "null",
    	// so logs show whether one was supplied without revealing it.
    	buffer.append("Certificate Password: " + (getCertificatePassword() != null ? "****" : null) + "\n");
    	buffer.append("Signature Type: " + getSignatureType() + "\n");
    	buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
    	buffer.append("Signature Alias: " + getSignatureAlias() + "\n");
    	buffer.append("Signature Password: " + (getSignaturePassword() != null ? "****" : null) + "\n");
    	return buffer.toString();
	}

}
