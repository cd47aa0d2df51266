package com.lanbelor.translog.soap;

import com.lanbelor.soap.SoapMessageCreatorCallBack;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * @name				STLSoapMsgCreatorCallBack
 * @description			logs the SOAP messages a SoapMessageCreator creates in the transaction log (the SOAP
 * 						part when logContent is set, else only that one was created)
 */
public class STLSoapMsgCreatorCallBack implements SoapMessageCreatorCallBack
{
	private final STL stl;
	private final boolean logContent;
	private final String description;

	public STLSoapMsgCreatorCallBack(STL stl, boolean logContent, String description)
	{
		this.stl = stl;
		this.logContent = logContent;
		this.description = description != null ? description : "SOAP request";
	}

	@Override
	public void created(SOAPMessage msg)
	{
		if (!logContent)
		{
			this.stl.debug(this.description + " created");
			return;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.xml.transform.TransformerFactory.newInstance().newTransformer()
					.transform(new javax.xml.transform.dom.DOMSource(msg.getSOAPPart()), new javax.xml.transform.stream.StreamResult(out));
			this.stl.debug(this.description + ": " + out.toString("UTF-8"));
		}
		catch (Exception e)
		{
			this.stl.warn(this.description + " could not be logged: " + e.getMessage());
		}
	}
}
