package com.lanbelor.fhir.creator.r4.datatype;

import java.nio.charset.StandardCharsets;

import org.hl7.fhir.r4.model.Attachment;

/**
 * Creates R4 Attachments.
 */
public class AttachmentCreator
{
	/**
	 * An attachment of inline data: the base64 encoded content and its MIME type.
	 */
	public static Attachment createAttachment(String base64Content, String contentType)
	{
		Attachment a = new Attachment();
		a.setContentType(contentType);
		if (base64Content != null) a.setDataElement(new org.hl7.fhir.r4.model.Base64BinaryType(base64Content.replaceAll("\\s", "")));
		return a;
	}
}
