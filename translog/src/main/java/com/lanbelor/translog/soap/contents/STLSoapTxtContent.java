/*
 * Stores a SOAP request or response in a transaction log as the bytes of its written form, and
 * rebuilds a SOAP message from those bytes on read.
 */
package com.lanbelor.translog.soap.contents;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

/**
 * @name				STLSoapTxtContent
 * @description			a SOAP message (request or response) as content, written as its text; read parses it back
 */
public class STLSoapTxtContent extends STLContent<SOAPMessage>
{
	/**
	 * Decides only the type name, so requests and responses share one write and read path.
	 */
	private boolean request;

	public STLSoapTxtContent(SOAPMessage content, String description, boolean request)
	{
		super(content, description);
		this.request = request;
	}

	protected byte[] write(STL msg)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			this.content.writeTo(out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			// On failure the error text is stored as the content, so write never throws and never
			// answers null.
			return ("unable to write SOAP message: " + e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public SOAPMessage read(byte[] out)
	{
		try
		{
			// Any bytes that do not parse as a SOAP message, including the error text from write,
			// give null.
			return MessageFactory.newInstance().createMessage(null, new ByteArrayInputStream(out));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getType()
	{
		return this.request ? "SoapRq" : "SoapRsp";
	}
}
