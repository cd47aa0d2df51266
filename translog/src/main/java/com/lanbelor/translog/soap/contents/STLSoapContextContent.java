package com.lanbelor.translog.soap.contents;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import java.io.ByteArrayOutputStream;

import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * @name				STLSoapContextContent
 * @description			the SOAP message of a JAX-WS message context as content, written as its XML text; a
 * 						message context can't be rebuilt from the bytes, read answers null
 */
public class STLSoapContextContent extends STLContent<SOAPMessageContext>
{
	public STLSoapContextContent(SOAPMessageContext content, String description)
	{
		super(content, description);
	}

	protected byte[] write(STL msg)
	{
		if ((this.content == null) || (this.content.getMessage() == null)) return new byte[0];
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			this.content.getMessage().writeTo(out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return ("unable to write SOAP message: " + e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	public SOAPMessageContext read(byte[] out)
	{
		return null;
	}

	public String getType()
	{
		return "SoapContext";
	}
}
