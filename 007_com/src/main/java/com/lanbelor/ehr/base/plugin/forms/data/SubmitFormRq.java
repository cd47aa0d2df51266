package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Client request to submit a form document, optionally with the form ID, the patient
 * and the ELGA flag.
 */
public class SubmitFormRq extends EhrRequestBase
{
	// --------------------------------------------------------------------------------------------
	// - Constant Attributes
	// --------------------------------------------------------------------------------------------

	private static final long serialVersionUID = -6750994525799248322L;

	// --------------------------------------------------------------------------------------------
	// - Attributes
	// --------------------------------------------------------------------------------------------
	
	/** The URL to the form receiver */
	private String strFormReceiverURL;
	
	private byte[] byteDocument;
	
	private String strFormID;
	
	private EhrPatientClientDto objPatient;
	
	/**
	 * Stays false unless setElga(true) is called, because no constructor sets it.
	 */
	private boolean isElga;

	// --------------------------------------------------------------------------------------------
	// - Constructors
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Constructor
	 */
	public SubmitFormRq()
	{
		// The receiver URL defaults to an empty string, while the form ID and patient default to
		// null. A test for an unset value therefore differs from field to field.
		strFormReceiverURL = "";
		byteDocument = null;
		strFormID = null;
		objPatient = null;
		isElga = false;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param byteDocument
	 */
	public SubmitFormRq(byte[] byteDocument)
	{
		strFormReceiverURL = "";
		this.byteDocument = byteDocument;
		strFormID = null;
		objPatient = null;
		isElga = false;
	}


	/**
	 * Constructor
	 * 
	 * @param strFormReceiverURL
	 * @param byteDocument
	 */
	public SubmitFormRq(String strFormReceiverURL, byte[] byteDocument)
	{
		// The form ID, patient and ELGA flag are not taken here and must be set through their
		// setters after construction.
		this.strFormReceiverURL = strFormReceiverURL;
		this.byteDocument = byteDocument;
		strFormID = null;
		objPatient = null;
		isElga = false;
	}
	
	
	// --------------------------------------------------------------------------------------------
	// - User Interface
	// --------------------------------------------------------------------------------------------

	/**
	 * @return the strFormReceiverURL
	 */
	public String getFormReceiverURL()
	{
		return strFormReceiverURL;
	}


	/**
	 * @param strFormReceiverURL the strFormReceiverURL to set
	 */
	public void setFormReceiverURL(String strFormReceiverURL)
	{
		this.strFormReceiverURL = strFormReceiverURL;
	}


	/**
	 * @return the byteDocument
	 */
	public byte[] getDocument()
	{
		return byteDocument;
	}


	/**
	 * @param byteDocument the byteDocument to set
	 */
	public void setDocument(byte[] byteDocument)
	{
		// Stores the caller's array itself, not a copy. Later changes to that array show up in
		// this request, and getDocument() hands out the same array.
		this.byteDocument = byteDocument;
	}


	/**
	 * @return the objPatient
	 */
	public EhrPatientClientDto getPatient() {
		return objPatient;
	}


	/**
	 * @param objPatient the objPatient to set
	 */
	public void setPatient(EhrPatientClientDto objPatient) {
		this.objPatient = objPatient;
	}


	/**
	 * @return the strFormID
	 */
	public String getFormID() {
		return strFormID;
	}


	/**
	 * @param strFormID the strFormID to set
	 */
	public void setFormID(String strFormID) {
		this.strFormID = strFormID;
	}


	/**
	 * @return the isElga
	 */
	public boolean isElga()
	{
		return isElga;
	}


	/**
	 * @param isElga the isElga to set
	 */
	public void setElga(boolean isElga)
	{
		this.isElga = isElga;
	}


	// --------------------------------------------------------- toString() ---------------------------------------------------------
	
	@Override
	public String toString()
	{
		// Only the presence of the document is printed, so its bytes never reach log output. The
		// patient is printed through its own toString().
		return ("SubmitFormRq [FormReceiverURL=" + strFormReceiverURL + ", Document=" + ((byteDocument != null) ? "{not null}" : "{null}") + 
				", FormID=" + strFormID + ", Patient=" + objPatient + ", isElgaDoc=" + isElga + "]");
	}
}
