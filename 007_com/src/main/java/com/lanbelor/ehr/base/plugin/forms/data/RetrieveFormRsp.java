/*
 * Carries a retrieved form either as a URL or as inline bytes with their content type, plus a
 * response code and a flag saying whether the bytes are Base64 encoded. Each constructor sets
 * every field and resets the ones it does not take to empty strings, null or false. A response
 * built from a URL therefore has no form bytes, and one built from bytes has an empty URL.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

public class RetrieveFormRsp extends com.lanbelor.ehr.shared.transfer.base.EhrResponseBase
{
	private static final long serialVersionUID = 8355571679254009055L;
	
	private String strURL = "";
	
	private byte[] byteForm = null;

	private String strContentType = "";
	
	private String strResponseCode = "";
	
	/**
	 * Only records whether byteForm holds Base64 text; nothing here encodes or decodes the bytes.
	 */
	private boolean bolB64Encoded = false;

	public RetrieveFormRsp()
    {
		super();
    }
	
	public RetrieveFormRsp(String strURL)
    {
		super();
        
		this.strURL = strURL;
		this.byteForm = null;
		this.strContentType = "";
		this.strResponseCode  = "";
		this.bolB64Encoded = false;
    }
	
    public RetrieveFormRsp(byte[] byteForm, String strContentType, boolean bolB64Encoded)
    {
		super();
        
		this.strURL = "";
		this.byteForm = byteForm;
		this.strContentType = strContentType;
		this.strResponseCode  = "";
		this.bolB64Encoded = bolB64Encoded;
    }
    
    /**
     * Takes every field, for responses that need a URL and inline bytes together, or a response
     * code.
     */
    public RetrieveFormRsp(String strURL, byte[] byteForm, String strContentType, String strResponseCode, boolean bolB64Encoded)
    {
		super();
        
		this.strURL = strURL;
		this.byteForm = byteForm;
		this.strContentType = strContentType;
		this.strResponseCode = strResponseCode;
		this.bolB64Encoded = bolB64Encoded;
    }

    /////////////////////////////////////////////
    // Getter and Setter
    /////////////////////////////////////////////
    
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
        return byteForm;
    }
    
    public void setForm(byte[] byteForm)
    {
        this.byteForm = byteForm;
    }
    
    public String getContentType()
    {
        return strContentType;
    }
    
    public void setContentType(String strContentType)
    {
        this.strContentType = strContentType;
    }
    
    public String getResponseCode()
    {
        return strResponseCode;
    }
    
    public void setResponseCode(String strResponseCode)
    {
        this.strResponseCode = strResponseCode;
    }
    
    public boolean isB64Encoded()
    {
    	return bolB64Encoded;
    }
    
    public void setB64Encoded(boolean bolB64Encoded)
    {
    	this.bolB64Encoded = bolB64Encoded;
    }    

    /////////////////////////////////////////////
 	// toString
    /////////////////////////////////////////////
	@Override
	public String toString() 
	{
		// Prints only whether the form bytes are present, keeping their content out of the log
		// text.
		return "RetrieveFormRsp [URL=" + strURL + ", Form=" + (byteForm != null ? "{not null}" : "{null}") 
				+ ", ContentType=" + strContentType + ", ResponseCode=" + strResponseCode 
				+ ", B64Encoded=" + bolB64Encoded + "]";
	}
}
