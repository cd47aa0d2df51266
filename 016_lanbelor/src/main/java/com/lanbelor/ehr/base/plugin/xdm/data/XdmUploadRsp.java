/*
 * Response to either upload operation. It reports the directory ID and whether the uploaded
 * content is encrypted, with the encryption and signature method names. There is no explicit
 * constructor, so every field starts as null or false until a setter runs.
 */
package com.lanbelor.ehr.base.plugin.xdm.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class XdmUploadRsp extends EhrResponseBase {

	private static final long serialVersionUID = 1345722522240038636L;

	private String directoryID = null;
	/**
	 * Its setter is setIsEncrypted and its getter is isEncrypted(); the usual setEncrypted name
	 * does not exist here.
	 */
	private boolean isEncrypted = false;
	private String encryptionMethod = null;
	private String signatureMethod = null;

	public void setDirectoryID(String directoryID)
	{
		this.directoryID = directoryID;
	}

	public String getDirectoryID()
	{
		return directoryID;
	}

	public void setIsEncrypted(boolean isEncrypted)
	{
		this.isEncrypted = isEncrypted;
	}

	public boolean isEncrypted()
	{
		return isEncrypted;
	}

	public void setEncryptionMethod(String encryptionMethod)
	{
		this.encryptionMethod = encryptionMethod;
	}

	public String getEncryptionMethod()
	{
		return encryptionMethod;
	}

	public void setSignatureMethod(String signatureMethod)
	{
		this.signatureMethod = signatureMethod;
	}

	public String getSignatureMethod()
	{
		return signatureMethod;
	}

	@Override
	public String toString()
	{
		// Writes all four fields after the base response text; unset method names print as "null".
		StringBuilder buffer = toStringBaseRsp(getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		buffer.append("isEncrypted: " + isEncrypted() + "\n");
		buffer.append("EncryptionMethod: " + getEncryptionMethod() + "\n");
		buffer.append("SignatureMethod: " + getSignatureMethod() + "\n");
		return buffer.toString();
	}
}
