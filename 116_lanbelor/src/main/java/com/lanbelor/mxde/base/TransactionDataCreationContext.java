/*
 * Carries the HTTP and SOAP pieces of one request, namely the SOAP version, servlet request and
 * response, SOAP action, SOAP message and message id, plus a map of cached objects. It is built
 * either from explicit values or by copying an existing SusiSoapTransactionData. The copy also
 * brings over the cached SAML attribute resource container when one is present. The cache map is
 * created lazily, so callers always get a map and never null.
 */
package com.lanbelor.mxde.base;

import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import javax.xml.soap.SOAPMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionDataCreationContext
{
	private SusiHttpTransactionData.SusiHttpSoapVersion soapVersion;
	private HttpServletRequest httpRq;
	private HttpServletResponse httpRsp;
	private String soapAction;
	private SOAPMessage soapRq;
	private String msgId;
	
	/**
	 * Stays null until getCachedObjects first runs; reach it through that getter, not directly.
	 */
	private Map<String, Object> cachedObjects;

	public TransactionDataCreationContext(SusiHttpTransactionData.SusiHttpSoapVersion soapVersion,
			HttpServletRequest httpRq, HttpServletResponse httpRsp, String soapAction, SOAPMessage soapRq,
			String msgId)
	{
		super();
		this.soapVersion = soapVersion;
		this.httpRq = httpRq;
		this.httpRsp = httpRsp;
		this.soapAction = soapAction;
		this.soapRq = soapRq;
		this.msgId = msgId;
	}
	
	/**
	 * Copies the request fields one by one. Of the source's cached objects, only the
	 * SAMLAttributeResourceContainer entry is carried over.
	 */
	public TransactionDataCreationContext(SusiSoapTransactionData data) {
		this.soapVersion = data.soapVersion();
		this.httpRq = data.httpRq();
		this.httpRsp = data.httpRsp();
		this.soapAction = data.soapActionRqStr();
		this.soapRq = data.soapRqMessage();
		this.msgId = data.soapRqMsgID();
		// ConcurrentHashMap rejects null values, so the entry is copied only when it exists.
		if(data.getCachedObject("SAMLAttributeResourceContainer") != null) {
			this.getCachedObjects().put("SAMLAttributeResourceContainer", 
					data.getCachedObject("SAMLAttributeResourceContainer"));
		}
	}

	public SusiHttpTransactionData.SusiHttpSoapVersion getSoapVersion()
	{
		return soapVersion;
	}

	public void setSoapVersion(SusiHttpTransactionData.SusiHttpSoapVersion soapVersion)
	{
		this.soapVersion = soapVersion;
	}

	public HttpServletRequest getHttpRq()
	{
		return httpRq;
	}

	public void setHttpRq(HttpServletRequest httpRq)
	{
		this.httpRq = httpRq;
	}

	public HttpServletResponse getHttpRsp()
	{
		return httpRsp;
	}

	public void setHttpRsp(HttpServletResponse httpRsp)
	{
		this.httpRsp = httpRsp;
	}

	public String getSoapAction()
	{
		return soapAction;
	}

	public void setSoapAction(String soapAction)
	{
		this.soapAction = soapAction;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public void setMsgId(String msgId)
	{
		this.msgId = msgId;
	}

	public SOAPMessage getSoapRq()
	{
		return soapRq;
	}

	public void setSoapRq(SOAPMessage soapRq)
	{
		this.soapRq = soapRq;
	}

	/**
	 * Creates a ConcurrentHashMap on first call. A freshly built context therefore gets a map, and
	 * concurrent puts are safe once it exists, though two first calls at the same time could each
	 * create one.
	 */
	public Map<String, Object> getCachedObjects()
	{
		if(cachedObjects == null)
			cachedObjects = new ConcurrentHashMap<>();
		return cachedObjects;
	}	
}
