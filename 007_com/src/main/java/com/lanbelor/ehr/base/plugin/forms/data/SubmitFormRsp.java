/*
 * Carries the outcome of a form submission back to the client: a response code plus either a URL
 * or the form bytes with a flag saying whether those bytes are Base64 text. Each constructor fills
 * one of these shapes and leaves the other at an empty URL or a null byte array, while the setters
 * allow any mix afterwards. A document identifier is attached only through its setter.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response to a form submission: response code and either a URL or the form bytes.
 */
public class SubmitFormRsp extends EhrResponseBase
{
	// --------------------------------------------------------------------------------------------
	// - Constant Attributes
	// --------------------------------------------------------------------------------------------

	private static final long serialVersionUID = 7683810760736001274L;

	// --------------------------------------------------------------------------------------------
	// - Attributes
	// --------------------------------------------------------------------------------------------
	
	private String strResponseCode;
	
	/**
	 * Empty string rather than null after every constructor, so an unset URL is detected with
	 * isEmpty unless setURL has stored null.
	 */
	private String strURL;
	
	private byte[] byteForm;
	
	/**
	 * Only describes the bytes; nothing here encodes or decodes them, so a caller seeing true must
	 * Base64-decode the result of getForm itself.
	 */
	private boolean bolB64Encoded;
	
	/**
	 * Initialised here and set by no constructor, so it stays null until setDocumentUniqueID is
	 * called.
	 */
	private String documentUniqueID = null;
	// --------------------------------------------------------------------------------------------
	// - Constructors
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Constructor
	 */
	public SubmitFormRsp()
	{
		strResponseCode = "";
		strURL = "";
		byteForm = null;
		bolB64Encoded = false;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param strResponseCode
	 */
	public SubmitFormRsp(String strResponseCode)
	{
		this.strResponseCode = strResponseCode;
		strURL = "";
		byteForm = null;
		bolB64Encoded = false;
	}

	
	/**
	 * Constructor
	 * 
	 * @param strResponseCode
	 * @param strURL
	 */
	public SubmitFormRsp(String strResponseCode, String strURL)
	{
		this.strResponseCode = strResponseCode;
		this.strURL = strURL;
		byteForm = null;
		bolB64Encoded = false;
	}

	
	/**
	 * Constructor
	 * 
	 * @param strResponseCode
	 * @param byteForm
	 * @param bolB64Encoded
	 */
	public SubmitFormRsp(String strResponseCode, byte[] byteForm, boolean bolB64Encoded)
	{
		// The URL is forced to an empty string, so a response built this way carries only the byte
		// form.
		this.strResponseCode = strResponseCode;
		this.strURL = "";
		this.byteForm = byteForm;
		this.bolB64Encoded = bolB64Encoded;
	}
	
	
	// --------------------------------------------------------------------------------------------
	// - User Interface
	// --------------------------------------------------------------------------------------------

	public String getResponseCode()
	{
		return strResponseCode;
	}


	public void setResponseCode(String strResponseCode)
	{
		this.strResponseCode = strResponseCode;
	}
	
	
	public String getURL()
	{
		return strURL;
	}


	public void setURL(String strURL)
	{
		this.strURL = strURL;
	}
	

	public byte[] getForm()
	{
		// Returns the stored array itself, so changes a caller makes to it also change this
		// response.
		return byteForm;
	}


	public void setForm(byte[] byteForm)
	{
		this.byteForm = byteForm;
	}


	public boolean isB64Encoded()
	{
		return bolB64Encoded;
	}


	public void setB64Encoded(boolean bolB64Encoded)
	{
		this.bolB64Encoded = bolB64Encoded;
	}


	public void setDocumentUniqueID(String documentUniqueID) {
		this.documentUniqueID = documentUniqueID;
	}


	public String getDocumentUniqueID() {
		return documentUniqueID;
	}

	// --------------------------------------------------------- toString() ---------------------------------------------------------
	
	@Override
	public String toString()
	{
		// Reports only whether form bytes are present, never their contents or length, which keeps
		// large payloads out of log lines.
		return ("SubmitFormRsp [ResponseCode=" + strResponseCode + ", URL=" + strURL + ", " +
			    "Form=" + ((byteForm != null) ? "{not null}" : "{null}") + ", " +
				"B64Encoded=" + bolB64Encoded + ", documentUniqueID=" + documentUniqueID + "]"); 
	}
}
