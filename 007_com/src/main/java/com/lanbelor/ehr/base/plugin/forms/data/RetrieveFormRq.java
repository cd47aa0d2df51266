package com.lanbelor.ehr.base.plugin.forms.data;

/**
 * Request to retrieve a form. All String fields start as empty strings and both byte arrays as
 * null. Constructors without a form manager URL leave it empty, not null.
 */
public class RetrieveFormRq extends com.lanbelor.ehr.shared.transfer.base.EhrRequestBase
{
	private static final long serialVersionUID = -543024353060652762L;
	
	private String strFormManagerURL = "";
	
	private String strFormID = "";
	
	private boolean bolEncodedResponse = false;
	
	private String strArchiverURL = "";
	
	private String strInstanceID = "";
	
	private byte[] bytePrepopData = null;

	private byte[] byteContext = null;

	public RetrieveFormRq()
    {
		super();
    }
    
    /**
     * @param FormID the ID of the form template (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     * @param PrepopData the prepopulation data to be transmitted to the form (OPTIONAL - may be null)
     * 
     */  
	public RetrieveFormRq(String strFormID, boolean bolEncodedResponse, String strArchiverURL, 
			String strInstanceID, byte[] bytePrepopData, byte[] byteContext)
    {
		super();
        
        // Arguments are stored as given. A null archiver URL or instance ID replaces the
        // empty-string default, and the arrays are not copied.
        this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = strInstanceID;
        this.bytePrepopData = bytePrepopData;
        this.byteContext = byteContext;
    }

    /**
     * @param FormManagerURL the url to the form manager (OPTIONAL - may be null)
     * @param FormID the ID of the form template (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     * @param PrepopData the prepopulation data to be transmitted to the form (OPTIONAL - may be null)
     * 
     */  
	public RetrieveFormRq(String strFormManagerURL, String strFormID, boolean bolEncodedResponse, String strArchiverURL, 
			String strInstanceID, byte[] bytePrepopData, byte[] byteContext)
    {
		// Same as the previous constructor with a leading form manager URL. The overloads are told
		// apart by argument count and by where the boolean sits.
		super();
        
		this.strFormManagerURL = strFormManagerURL;
        this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = strInstanceID;
        this.bytePrepopData = bytePrepopData;
        this.byteContext = byteContext;
    }

    /**
     * @param FormID the ID of the form template (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     * 
     */  
	public RetrieveFormRq(String strFormID, boolean bolEncodedResponse, String strArchiverURL, String strInstanceID)
    {
		super();
        
		this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = strInstanceID;
        // Explicitly null, which is the same as the field defaults. This constructor is for
        // requests without prepopulation data or context.
        this.bytePrepopData = null;
        this.byteContext = null;
    }
    
    /**
     * @param FormManagerURL the url to the form manager (OPTIONAL - may be null)
     * @param FormID the ID of the form template (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     * 
     */  
	public RetrieveFormRq(String strFormManagerURL, String strFormID, boolean bolEncodedResponse, String strArchiverURL, String strInstanceID)
    {
		super();
        
		// Unlike the four-argument constructor, the form manager URL may become null here if null
		// is passed.
		this.strFormManagerURL = strFormManagerURL;
        this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = strInstanceID;
        this.bytePrepopData = null;
        this.byteContext = null;
    }

    /////////////////////////////////////////////
    // Getter and Setter
    /////////////////////////////////////////////

    public String getFormManagerURL()
    {
        return strFormManagerURL;
    }
    
    public void setFormManagerURL(String strFormManagerURL)
    {
        this.strFormManagerURL = strFormManagerURL;
    }
    
    public String getFormID()
    {
        return strFormID;
    }
    
    public void setFormID(String strFormID)
    {
        this.strFormID = strFormID;
    }
    
    public boolean isEncodedResponse()
    {
        return bolEncodedResponse;
    }
    
    public void setEncodedResponse(boolean bolEncodedResponse)
    {
        this.bolEncodedResponse = bolEncodedResponse;
    }
    
	public String getArchiverURL()
    {
        return strArchiverURL;
    }
    
    public void setArchiverURL(String strArchiverURL)
    {
        this.strArchiverURL = strArchiverURL;
    }

    public String getInstanceID()
    {
        return strInstanceID;
    }
    
    public void setInstanceID(String strInstanceID)
    {
        this.strInstanceID = strInstanceID;
    }
    
    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getPrepopData()
    {
        return bytePrepopData;
    }
    
    public void setPrepopData(byte[] bytePrepopData)
    {
        this.bytePrepopData = bytePrepopData;
    }
    
    public byte[] getContext()
    {
        return byteContext;
    }
    
    public void setContext(byte[] byteContext)
    {
        this.byteContext = byteContext;
    }
  
    /////////////////////////////////////////////
 	// toString
    /////////////////////////////////////////////
    
    @Override
	public String toString() 
	{
		// Prepopulation data and context appear only as null or not null, so their contents are
		// never printed.
		return "RetrieveFormRq [FormManagerURL=" + strFormManagerURL + ", " 
			+ "FormID=" + strFormID + "," 
			+ " EncodedResponse=" + bolEncodedResponse + "," 
			+ " ArchiverURL=" + strArchiverURL + ", " 
			+ "InstanceID=" + strInstanceID + "," 
			+ " PrepopData=" + (bytePrepopData != null ? "{not null}" : "{null}") + ","
			+ " Context=" + (byteContext != null ? "{not null}" : "{null}") + "]";
	}
}
