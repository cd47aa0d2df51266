package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * This class 
 * becomes create by the XdsPatientCreator factory
 * encapsulates the information of the source domain and the source id in the internal format
 * the corresponding patient
 */
public class XdsPatient {

	/**
	 * toString calls this directly.
	 */
	private EhrPatientClientDto patient = null;
	
	
	/**
	 * The ID used for the XDS domain; can be the same object as the source ID when no XDS domain
	 * is configured.
	 */
	private Hl7PatId xdsPatientID = null;
	
	
	private Hl7PatId xdsSourcePatientID = null;
	
	
	/**
	 *   
	 * @param patient
	 * @param xdsSourcePatientID
	 * @param xdsPatientID
	 */
	public XdsPatient(EhrPatientClientDto patient,
					  Hl7PatId xdsSourcePatientID, 
					  Hl7PatId xdsPatientID) {
						
		setPatient(patient);
		setXdsSourcePatientID(xdsSourcePatientID);
		setXdsPatientID(xdsPatientID);
	}
	

	
	/**
	 * 
	 * @param patient
	 */
	public void setPatient(
			EhrPatientClientDto patient)
	{
		this.patient = patient;
	}
	
	
	
	/**
	 * 
	 * @return
	 */
	public EhrPatientClientDto getPatient() {
		return patient;
    }

	
    
    /**
     *  
     * @param xdsSourcePatientID
     */
    public void setXdsSourcePatientID(
			Hl7PatId xdsSourcePatientID)
	{
		this.xdsSourcePatientID = xdsSourcePatientID;
	}
    
    
    
    /**
     * 
     * @return a Hl7PatId
     */
    public Hl7PatId getXdsSourcePatientID() {
		return xdsSourcePatientID;
    }

	
	/**
	 * 
	 * @param xdsPatientID
	 */
	public void setXdsPatientID(
			Hl7PatId xdsPatientID)
	{
		this.xdsPatientID = xdsPatientID;
	}
	
	
	/**
	 * 
	 * @return a Hl7PatId
	 */
	public Hl7PatId getXdsPatientID() {
		return xdsPatientID;
	}
	
	
	/**
	 * Lists both IDs, each on its own line, then appends the patient's own text.
	 */
	@Override
    public String toString() {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("\nxdsSourcePatientID: "+xdsSourcePatientID);
	    buffer.append("\nxdsPatientID: "+xdsPatientID);	    
	    buffer.append(patient.toString());
	    return buffer.toString();
    }
}

// eof
