package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response object for the creation of a CDA EPPC.
 * 
 */
public class CdaEppcCreationRsp extends EhrResponseBase
{
	/** Serialization version unique identification member. */
	private static final long serialVersionUID = 826817369059143116L;
	
	/**
	 * The generated document as bytes. toString never prints its content.
	 */
	private byte[] byteCda;

	private String strMimeType;

	private String strFormatCode;

	private String strClassCode;

	private String strTypeCode;
	
	/**
	 * Default public constructor for this data class.
	 */
	public CdaEppcCreationRsp()
	{
		// Every text field starts empty rather than null, so getters on a default instance return
		// "" for them.
		this.byteCda = null;
		this.strMimeType = "";
		this.strFormatCode = "";
		this.strClassCode = "";
		this.strTypeCode = "";
	}
	
	/**
	 * Arguments are stored as given, and the byte array is not copied.
	 */
	public CdaEppcCreationRsp(
		byte[] byteCda
		, String strMimeType
		, String strFormatCode
		, String strClassCode
		, String strTypeCode
		)
	{
		this.byteCda = byteCda;
		this.strMimeType = strMimeType;
		this.strFormatCode = strFormatCode;
		this.strClassCode = strClassCode;
		this.strTypeCode = strTypeCode;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(getClass());
		 
		// Only the presence of the document is shown. The last entry has no trailing newline.
		sb.append("Cda :" + (this.byteCda != null ? "{is set}" : "{null}") + "\n");
		sb.append("MimeType :" + this.strMimeType + "\n");
		sb.append("FormatCode :" + this.strFormatCode + "\n");
		sb.append("ClassCode :" + this.strClassCode + "\n");
		sb.append("TypeCode :" + this.strTypeCode);
		
		return sb.toString();
	}

        /**
	 * @return the cda
	 */
	public byte[] getCda()
	{
		return byteCda;
	}

	/**
	 * @param byteCda the cda to set
	 */
	public void setCda(byte[] byteCda)
	{
		this.byteCda = byteCda;
	}

	/**
	 * @return the mimeType
	 */
	public String getMimeType()
	{
		return strMimeType;
	}

	/**
	 * @param strMimeType the mimeType to set
	 */
	public void setMimeType(String strMimeType)
	{
		this.strMimeType = strMimeType;
	}

	/**
	 * @return the formatCode
	 */
	public String getFormatCode()
	{
		return strFormatCode;
	}

	/**
	 * @param strFormatCode the formatCode to set
	 */
	public void setFormatCode(String strFormatCode)
	{
		this.strFormatCode = strFormatCode;
	}

	/**
	 * @return the classCode
	 */
	public String getClassCode()
	{
		return strClassCode;
	}

	/**
	 * @param strClassCode the classCode to set
	 */
	public void setClassCode(String strClassCode)
	{
		this.strClassCode = strClassCode;
	}

	/**
	 * @return the typeCode
	 */
	public String getTypeCode()
	{
		return strTypeCode;
	}

	/**
	 * @param strTypeCode the typeCode to set
	 */
	public void setTypeCode(String strTypeCode)
	{
		this.strTypeCode = strTypeCode;
	}
}
