package com.lanbelor.ehr.base.plugin.forms.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * DTO
 * 
 */
public class QueryFormRq extends com.lanbelor.ehr.shared.transfer.base.EhrRequestBase
{
	private static final long serialVersionUID = 7951634457821935920L;
	
	/**
	 * With the no-argument constructor, patient, document, URLs, instance ID, visit number,
	 * prepopulation data and context stay null. Form ID and document relation start as empty
	 * strings instead.
	 */
	private EhrPatientClientDto objPatient = null;
	
	private DocumentClientDto objDocument = null;
	
	private String strFormManagerURL = null;
	
	private String strFormID = "";
	
	private boolean bolEncodedResponse = false;
	
	private String strArchiverURL = null;
	
	private String strInstanceID = null;
	
	private String strVisitNr = null;
	
	private byte[] bytePrepopData = null;

	private byte[] byteContext = null;
	
	private String strDocumentRelation = "";
	
	public QueryFormRq()
    {
		super();   
    }
    
    /**
     * @param Patient the patient the form is rendered for (OPTIONAL - may be null)
     * @param Document the document the form is rendered for (OPTIONAL - may be null)
     * @param FormManagerURL the url to the form manager (OPTIONAL - may be null)
     * @param FormID the ID of the form template to render (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     * @param VisitNr the visit number to the rendered form (OPTIONAL - may be null)
     * @param PrepopData the prepopulation data to be transmitted to the form (OPTIONAL - may be null)
     * 
     */
	
	public QueryFormRq(EhrPatientClientDto objPatient, DocumentClientDto objDocument, String strFormManagerURL, String strFormID, 
			boolean bolEncodedResponse, String strArchiverURL, String strInstanceID, String strVisitNr, byte[] bytePrepopData, 
			byte[] byteContext, String strDocumentRelation)
    {
		super();
        
		// Every argument is stored as given, including null. Nothing is checked or copied, so both
		// byte arrays remain shared with the caller.
		this.objPatient = objPatient;
		this.objDocument = objDocument;
		this.strFormManagerURL = strFormManagerURL;
		this.strFormID = strFormID;
		this.bolEncodedResponse = bolEncodedResponse;
		this.strArchiverURL = strArchiverURL;
		this.strInstanceID = strInstanceID;
		this.strVisitNr = strVisitNr;
		this.bytePrepopData = bytePrepopData;
		this.byteContext = byteContext;
		this.strDocumentRelation = strDocumentRelation;
    }

    /**
     * @param Patient the patient the form is rendered for (OPTIONAL - may be null)
     * @param Document the document the form is rendered for (OPTIONAL - may be null)
     * @param FormManagerURL the url to the form manager (OPTIONAL - may be null)
     * @param FormID the ID of the form template to render (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param VisitNr the visit number to the rendered form (OPTIONAL - may be null)
     * 
     */    
    public QueryFormRq(EhrPatientClientDto objPatient, DocumentClientDto objDocument, String strDocumentRelation, 
    		String strFormManagerURL, String strFormID, String strVisitNr, boolean bolEncodedResponse, String strArchiverURL)
    {
        // The argument order differs from the full constructor. Document relation comes third, and
        // visit number comes before the encoding flag. Several String parameters sit next to each
        // other, so swapped arguments still compile. Instance ID, prepopulation data and context
        // are always null here.
        super();
        this.objPatient = objPatient;
        this.objDocument = objDocument;
        this.strFormManagerURL = strFormManagerURL;
        this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = null;
        this.strVisitNr = strVisitNr;
        this.bytePrepopData = null;
        this.byteContext = null;
        this.strDocumentRelation = strDocumentRelation;
    }

    /**
     * @param Patient the patient the form is rendered for (OPTIONAL - may be null)
     * @param FormManagerURL the url to the form manager (OPTIONAL - may be null)
     * @param FormID the ID of the form template to render (MANDATORY)
     * @param EncodedResponse TRUE if LIANA shall Base64 encode the response, else FALSE
     * @param ArchiverURL the URL of the configured archiver (OPTIONAL - may be null)
     * @param InstanceID the ID of the previously stored form to be rendered in read-only mode (OPTIONAL - may be null)
     */
	public QueryFormRq(EhrPatientClientDto objPatient, String strFormManagerURL, String strFormID, 
			boolean bolEncodedResponse, String strArchiverURL, String strInstanceID)
    {
		super();
        // This constructor takes no document, visit number, prepopulation data or context.
        // Document relation becomes null here, not the empty string the field starts with.
        this.objPatient = objPatient;
        this.objDocument = null;
        this.strFormManagerURL = strFormManagerURL;
        this.strFormID = strFormID;
        this.bolEncodedResponse = bolEncodedResponse;
        this.strArchiverURL = strArchiverURL;
        this.strInstanceID = strInstanceID;
        this.strVisitNr = null;
        this.bytePrepopData = null;
        this.byteContext = null;
        this.strDocumentRelation = null;
    }

    /////////////////////////////////////////////
    // Getter and Setter
    /////////////////////////////////////////////

    public EhrPatientClientDto getPatient()
    {
        return objPatient;
    }
    
    public void setPatient(EhrPatientClientDto objPatient)
    {
        this.objPatient = objPatient;
    }

    public DocumentClientDto getDocument()
    {
        return objDocument;
    }
    
    public void setDocument(DocumentClientDto objDocument)
    {
        this.objDocument = objDocument;
    }
    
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
    
    public String getVisitNr()
    {
        return strVisitNr;
    }
    
    public void setVisitNr(String strVisitNr)
    {
        this.strVisitNr = strVisitNr;
    }
    
    /**
     * Returns the stored array itself, so changes by the caller alter the request.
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
    
    public String getDocumentRelation()
    {
        return strDocumentRelation;
    }
    
    public void setDocumentRelation(String strDocumentRelation)
    {
        this.strDocumentRelation = strDocumentRelation;
    }
    
    @Override
	public String toString() {
		// Byte arrays appear only as null or not null, never their contents. Patient and document
		// use their own toString.
		return "QueryFormRq [FormManagerURL=" + strFormManagerURL + ", " 
			+ "FormID=" + strFormID + "," 
			+ " EncodedResponse=" + bolEncodedResponse + "," 
			+ " ArchiverURL=" + strArchiverURL + ", " 
			+ "InstanceID=" + strInstanceID + "," 
			+ " VisitNr=" + strVisitNr + "," 
		    + " Patient=" + objPatient + ", " 
			+ "Document=" + objDocument + "," 
			+ " PrepopData=" + (bytePrepopData != null ? "{not null}" : "{null}") + ","
			+ " Context=" + (byteContext != null ? "{not null}" : "{null}") + ","	
		    + " DocumentRelation=" + strDocumentRelation + "]";
	}
}
