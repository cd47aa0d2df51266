package com.lanbelor.soap.parameter;

import javax.activation.DataHandler;

/**
 * An attachment of a SOAP message (an MTOM/XOP or SwA MIME part): its content, content type and
 * content id.
 */
public class SoapAttachment
{
	private final String contentId;
	private final String contentType;
	private final DataHandler attachment;

	public SoapAttachment(DataHandler attachment, String contentType, String contentId)
	{
		this.contentId = contentId;
		this.contentType = contentType;
		this.attachment = attachment;
	}

	public String getContentId()
	{
		return contentId;
	}

	public String getContentType()
	{
		return contentType;
	}

	/**
	 * The content of the part.
	 */
	public DataHandler getAttachment()
	{
		return attachment;
	}
}
