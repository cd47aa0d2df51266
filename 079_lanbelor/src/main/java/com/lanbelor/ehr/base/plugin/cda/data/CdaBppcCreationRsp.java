/*
 * Response holding a created CDA document as bytes together with its MIME type and format code;
 * the no-argument constructor starts with a null document and empty strings.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CdaBppcCreationRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 2074043060074127396L;

	private   byte[]      byteCda;
	private   String      strMimeType;
	private   String      strFormatCode;

	public CdaBppcCreationRsp()
	{
		super();
		
		this.byteCda      	= null;
		this.strMimeType    = "";
		this.strFormatCode	= "";
	}

	public CdaBppcCreationRsp(byte[] byteCda, String strMimeType, String strFormatCode) 
	{
		super();
		
		this.byteCda        = byteCda;
		this.strMimeType    = strMimeType;
		this.strFormatCode  = strFormatCode;
	}

	public String toString()
	{
		StringBuilder sb = this.toStringBaseRsp(this.getClass());
		
		// Writes only whether the document bytes are present, not their content.
		sb.append("Cda :"         + (this.byteCda != null ? "{is set}" : "{null}") + "\n");
		sb.append("MimeType :"    + this.strMimeType   + "\n");
		sb.append("FormatCode :"  + this.strFormatCode);
		
		return sb.toString();
	}

	/**
	 * Hands back the stored array itself, so the caller shares it with this response.
	 */
	public byte[] getCda()
	{
		return byteCda;
	}

	public void setCda(byte[] byteCda)
	{
		this.byteCda = byteCda;
	}

	public String getMimeType()
	{
		return strMimeType;
	}

	public void setMimeType(String strMimeType)
	{
		this.strMimeType = strMimeType;
	}

	public String getFormatCode()
	{
		return strFormatCode;
	}

	public void setFormatCode(String strFormatCode)
	{
		this.strFormatCode = strFormatCode;
	}
}
