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
	private String elementNamespace = null;
	private String elementName = null;
	private String elementId = null;

	public SoapAttachment(DataHandler attachment, String contentType, String contentId)
	{
		this.contentId = contentId;
		this.contentType = contentType;
		this.attachment = attachment;
	}

	/**
	 * An attachment that the body refers to by an element of its own (of the namespace, name and
	 * id attribute) holding its XOP include.
	 */
	public SoapAttachment(DataHandler attachment, String contentType, String contentId, String elementNamespace, String elementName, String elementId)
	{
		this(attachment, contentType, contentId);
		this.elementNamespace = elementNamespace;
		this.elementName = elementName;
		this.elementId = elementId;
	}

	public String getElementNamespace()
	{
		return elementNamespace;
	}

	public String getElementName()
	{
		return elementName;
	}

	public String getElementId()
	{
		return elementId;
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
