/*
 * Holds, as mutable properties that all start null, the sender, receivers, subject, content type
 * and attachments that EmailSender reads to build one message around a given body.
 */
package com.lanbelor.generalpurpose.utils.email;

import java.util.List;

/**
 * Sender, receivers, subject, content type and attachments of an email sent by {@link EmailSender}.
 */
public class EmailContentConfiguration
{
	/**
	 * Combined with fromName into the sender address, the name encoded as UTF-8.
	 */
	private String fromAddress = null;
	private String fromName = null;
	private String subject = null;
	/**
	 * Each entry becomes a TO recipient of the same message.
	 */
	private List<String> toAddresses = null;
	/**
	 * If null, the body is sent as text/plain in UTF-8.
	 */
	private String contentType = null;
	/**
	 * If null or empty, the body is sent alone; otherwise it is the first part of a multipart,
	 * followed by each file.
	 */
	private List<EmailContentAttachment> attachments = null;

	public String getFromAddress()
	{
		return fromAddress;
	}

	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	public String getFromName()
	{
		return fromName;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public List<String> getToAddresses()
	{
		return toAddresses;
	}

	public void setToAddresses(List<String> toAddresses)
	{
		this.toAddresses = toAddresses;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public List<EmailContentAttachment> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<EmailContentAttachment> attachments)
	{
		this.attachments = attachments;
	}
}
