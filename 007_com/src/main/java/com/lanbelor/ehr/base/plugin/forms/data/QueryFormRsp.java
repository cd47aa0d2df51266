/*
 * Carries the answer to a form query: the URL, a unique ID and the form ID, each a plain string
 * with a getter and setter.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

public class QueryFormRsp extends com.lanbelor.ehr.shared.transfer.base.EhrResponseBase
{
	private static final long serialVersionUID = -4916938394682870428L;
	
	/**
	 * All three fields start as empty strings, so a response from the no-argument constructor
	 * prints as URL=, UniqueId=, FormID= rather than null.
	 */
	private String strURL = "";
	
	private String strUniqueId = "";
	
	private String strFormID = "";

	public QueryFormRsp()
    {
		super();   
    }
    
    /**
     * Stores the arguments as given; null values replace the empty-string defaults.
     */
    public QueryFormRsp(String strURL, String strUniqueId, String strFormID)
    {
		super();   
        
		this.strURL = strURL;
		this.strUniqueId = strUniqueId;
		this.strFormID = strFormID;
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
    
	public String getUniqueId()
    {
        return strUniqueId;
    }
    
    public void setUniqueId(String strUniqueId)
    {
        this.strUniqueId = strUniqueId;
    }
    
    public String getFormID()
    {
        return strFormID;
    }
    
    public void setFormID(String strFormID)
    {
        this.strFormID = strFormID;
    }
    
	@Override
	public String toString() {
		return "QueryFormRsp [URL=" + strURL + ", UniqueId=" + strUniqueId + ", FormID=" + strFormID + "]";
	}
}
