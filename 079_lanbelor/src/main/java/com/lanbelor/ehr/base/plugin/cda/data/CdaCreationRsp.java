package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Result of a CDA creation. The document comes either as bytes or as a string, and each filling
 * constructor sets one and leaves the other null.
 */
public class CdaCreationRsp extends EhrResponseBase
{
	/** Serial version UID of this DTO */
	private static final long serialVersionUID = 5838829171742351558L;

	private byte[] cdaBytes;

	private String cdaString;

	private String strMimeType;

	private String strFormatCode;

	private DocumentClientDto documentMetadata;

	/**
	 * Default public constructor for this data class.
	 */
	public CdaCreationRsp()
	{
		// cdaString is not set here and stays null, while the mime type and format code start
		// empty.
		this.cdaBytes = null;
		this.strMimeType = "";
		this.strFormatCode = "";
	}

	/**
	 * A literal null as the first argument does not compile, because it matches both this and the
	 * byte[] overload. Cast it to choose one.
	 */
	public CdaCreationRsp(String cdaString, String strMimeType, String strFormatCode)
	{
		this.cdaString = cdaString;
		this.strMimeType = strMimeType;
		this.strFormatCode = strFormatCode;
	}

	public CdaCreationRsp(byte[] cdaBytes, String strMimeType, String strFormatCode)
	{
		this.cdaBytes = cdaBytes;
		this.strMimeType = strMimeType;
		this.strFormatCode = strFormatCode;
	}

	/**
	 * @return the cda
	 */
	public byte[] getCda()
	{
		return cdaBytes;
	}

	/**
	 * @param byteCda the cda to set
	 */
	public void setCda(byte[] byteCda)
	{
		this.cdaBytes = byteCda;
	}

	/**
	 * @return the cdaString
	 */
	public String getCdaString()
	{
		return cdaString;
	}

	/**
	 * @param cdaString the cdaString to set
	 */
	public void setCdaString(String cdaString)
	{
		this.cdaString = cdaString;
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
	 * Sets the XDS metadata for this CDA
	 * @param documentMetadata
	 */
	public void setDocumentMetadata(DocumentClientDto documentMetadata)
	{
		this.documentMetadata = documentMetadata;
	}

	public DocumentClientDto getDocumentMetadata()
	{
		return this.documentMetadata;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(getClass());
		// Reports the document as set when either the bytes or the string is present, without
		// printing its content.
		sb.append("Cda: " + (cdaBytes == null && cdaString == null ? "{null}" : "{is set}") + "\n");
		sb.append("MimeType: " + strMimeType + "\n");
		sb.append("FormatCode: " + strFormatCode);

		// Metadata is appended only when present.
		if ( this.documentMetadata != null )
		{
			sb.append("documentMetadata: " + this.documentMetadata);
		}

		return sb.toString();
	}
}
