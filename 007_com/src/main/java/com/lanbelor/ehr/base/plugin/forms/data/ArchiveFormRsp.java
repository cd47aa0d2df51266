/*
 * Carries the outcome of an archive request as a single response code string, which stays empty
 * when the no-argument constructor is used.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

public class ArchiveFormRsp extends com.lanbelor.ehr.shared.transfer.base.EhrResponseBase
{
	private static final long serialVersionUID = 7045906262132516049L;
	
	private String strResponseCode = "";

	public ArchiveFormRsp()
    {
		super();
    }
	
	/**
	 * Stores the code as given, so a null argument replaces the empty-string default.
	 */
	public ArchiveFormRsp(String strResponseCode)
    {
		super();
        
		this.strResponseCode = strResponseCode;
    }
		
	/////////////////////////////////////////////
    // Getter and Setter
    /////////////////////////////////////////////

    public String getResponseCode()
    {
        return strResponseCode;
    }
    
    public void setResponseCode(String strResponseCode)
    {
        this.strResponseCode = strResponseCode;
    }

	@Override
	public String toString() {
		return "ArchiveFormRsp [ResponseCode=" + strResponseCode + "]";
	}	
}
