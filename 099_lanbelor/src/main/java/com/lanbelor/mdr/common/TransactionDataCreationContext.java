/*
 * Carries the SOAP and HTTP parts of a request (version, servlet request and response, action,
 * message, message ID) plus a map of cached objects, so MDRTask can build fresh SOAP transaction
 * data from them.
 */
package com.lanbelor.mdr.common;

import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPMessage;

public class TransactionDataCreationContext
{
	
	private SusiHttpTransactionData.SusiHttpSoapVersion soapVersion;
	private HttpServletRequest httpRq;
	private HttpServletResponse httpRsp;
	private String soapAction;
	private SOAPMessage soapRq;
	private String msgId;
	/**
	 * Created lazily by getCachedObjects. As a ConcurrentHashMap it rejects null keys and values.
	 */
	private Map<String, Object> cachedObjects;


	/**
	 * Of the source's cached objects, only SAMLAttributeResourceContainer is carried over. A null
	 * source throws at the first read.
	 */
	public TransactionDataCreationContext (SusiSoapTransactionData data)
	{
		this.soapVersion = data.soapVersion ();
		this.httpRq = data.httpRq ();
		this.httpRsp = data.httpRsp ();
		this.soapAction = data.soapActionRqStr ();
		this.soapRq = data.soapRqMessage ();
		this.msgId = data.soapRqMsgID ();

		// The null check is required because putting a null value into the ConcurrentHashMap would
		// throw.
		if (data.getCachedObject ("SAMLAttributeResourceContainer") != null)
			this.getCachedObjects ().put ("SAMLAttributeResourceContainer", data.getCachedObject ("SAMLAttributeResourceContainer"));
	}
	
    /**
     * Leaves the cached-object map unset until the first getCachedObjects call creates it.
     */
    public TransactionDataCreationContext (SusiHttpTransactionData.SusiHttpSoapVersion soapVersion, HttpServletRequest httpRq, HttpServletResponse httpRsp, String soapAction, 
    		SOAPMessage soapRq, String msgId)
	{
		super ();
		this.soapVersion = soapVersion;
		this.httpRq = httpRq;
		this.httpRsp = httpRsp;
		this.soapAction = soapAction ;
		this.soapRq = soapRq;
		this.msgId = msgId;
	}

	public SusiHttpTransactionData.SusiHttpSoapVersion getSoapVersion ()
	{
		return soapVersion;
	}

	public void setSoapVersion (SusiHttpTransactionData.SusiHttpSoapVersion soapVersion)
	{
		this.soapVersion = soapVersion;
	}

	public HttpServletRequest getHttpRq ()
	{
		return httpRq;
	}

	public void setHttpRq (HttpServletRequest httpRq)
	{
		this.httpRq = httpRq;
	}

	public HttpServletResponse getHttpRsp ()
	{
		return httpRsp;
	}

	public void setHttpRsp (HttpServletResponse httpRsp)
	{
		this.httpRsp = httpRsp;
	}

	public String getSoapAction ()
	{
		return soapAction;
	}

	public void setSoapAction (String soapAction)
	{
		this.soapAction = soapAction;
	}

	public String getMsgId ()
	{
		return msgId;
	}

	public void setMsgId (String msgId)
	{
		this.msgId = msgId;
	}

	public SOAPMessage getSoapRq ()
	{
		return soapRq;
	}

	public void setSoapRq (SOAPMessage soapRq)
	{
		this.soapRq = soapRq;
	}
	
	/**
	 * Never returns null, because the first call creates an empty map. Callers can put into the
	 * result directly, as the first constructor does.
	 */
	public Map<String, Object> getCachedObjects ()
	{
		if (this.cachedObjects == null)
			this.cachedObjects = new ConcurrentHashMap <String, Object> ();
		
		return cachedObjects;
	}
	
}
