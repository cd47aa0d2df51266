/*
 * Carries a request to archive a form document: the raw document bytes, the archiver URL, and
 * optionally the form ID and the patient. The two constructors cover the document-only and
 * URL-plus-document cases, and the setters fill in the form ID and patient afterwards. toString
 * gives a log-friendly summary.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class ArchiveFormRq extends com.lanbelor.ehr.shared.transfer.base.EhrRequestBase
{
	private static final long serialVersionUID = -7913199819711374072L;
	
	/**
	 * Defaults to an empty string rather than null, so a request built from the document alone
	 * prints FormArchiverURL= with nothing after it.
	 */
	private String strFormArchiverURL = "";
	
	/**
	 * Held by reference: the constructor, getter and setter all pass the same array, so later
	 * changes a caller makes to it show up here.
	 */
	private byte[] byteDocument = null;

	private String strFormID = null;
	
	private EhrPatientClientDto objPatient = null;

	public ArchiveFormRq()
    {
		super();
    }
    
    /**
     * @param Document the document to be stored (MANDATORY)
     */  
	public ArchiveFormRq(byte[] byteDocument)
    {
		super();
        
		this.byteDocument = byteDocument;
		this.strFormID = null;
		this.objPatient = null;
    }
    
    /**
     * @param FormArchiverURL the URL of the configured archiver (MANDATORY)
     * @param Document the document to be stored (MANDATORY)
     * 
     */  
	public ArchiveFormRq(String strFormArchiverURL, byte[] byteDocument)
    {
		super();

		this.strFormArchiverURL = strFormArchiverURL;
		this.byteDocument = byteDocument;
		this.strFormID = null;
		this.objPatient = null;
    }
    
    /////////////////////////////////////////////
    // Getter and Setter
    /////////////////////////////////////////////

    public String getFormArchiverURL()
    {
        return strFormArchiverURL;
    }
    
    public void setFormArchiverURL(String strFormArchiverURL)
    {
        this.strFormArchiverURL = strFormArchiverURL;
    }

    public byte[] getDocument()
    {
        return byteDocument;
    }
    
    public void setDocument(byte[] byteDocument)
    {
        this.byteDocument = byteDocument;
    }
    
    public EhrPatientClientDto getPatient()
    {
        return objPatient;
    }
    
    public void setPatient(EhrPatientClientDto objPatient)
    {
        this.objPatient = objPatient;
    }
    
    public String getFormID()
    {
        return strFormID;
    }
    
    public void setFormID(String strFormID)
    {
        this.strFormID = strFormID;
    }

    /////////////////////////////////////////////
	// toString
    /////////////////////////////////////////////

	@Override
	public String toString() 
	{
		// Reports only whether the document is present, so its bytes never reach the log text; the
		// patient is shown through its own toString.
		return "ArchiveFormRq [FormArchiverURL=" + strFormArchiverURL + ", " 
			+ "Document=" + (byteDocument != null ? "{not null}" : "{null}") + ", " 
			+ "FormID=" + strFormID + ", " 
			+ "Patient=" + objPatient + "]";
	}
}
