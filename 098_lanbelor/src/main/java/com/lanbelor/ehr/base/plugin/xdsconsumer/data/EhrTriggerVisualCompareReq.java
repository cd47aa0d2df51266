/*
 * Request value object carrying a session identifier, a patient, a list of documents and a
 * visual-control string. All four are null until the four-argument constructor or the setters fill
 * them. It extends EhrRequestBase, whose toStringBaseRequest supplies the leading text of the
 * diagnostic string. No value is checked, so readers must be ready for nulls.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class EhrTriggerVisualCompareReq extends EhrRequestBase {
    private static final long  serialVersionUID = 7095158904636056906L;
    
    private String             sessionID        = null;
    private EhrPatientClientDto patient          = null;
    private List<DocumentClientDto> documents    = null;
    /**
     * Stored under the name visualControl but read and written only through getVisualControlURL
     * and setVisualControlURL.
     */
    private String             visualControl    = null;
    
    
    public EhrTriggerVisualCompareReq() {
        super();
    }
    
    public EhrTriggerVisualCompareReq(String sessionID, EhrPatientClientDto patient,
                                       List<DocumentClientDto> documents, String visualControl) {
        super();
        this.sessionID = sessionID;
        this.patient = patient;
        this.documents = documents;
        this.visualControl = visualControl;
    }
    
    @Override
    public String toString() {
        // Starts from the base request's text for this runtime class, then appends one "name
        // :value" line per field. Null fields print as "null", and the document list prints
        // through its own toString.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        
        sb.append("visualControl :" + visualControl + "\n");
        sb.append("sessionID :" + sessionID + "\n");
        sb.append("patient :" + patient + "\n");
        sb.append("documents :" + documents + "\n");
        
        return sb.toString();
    }
    
    public EhrPatientClientDto getPatient() {
        return patient;
    }
    
    public void setPatient(EhrPatientClientDto patient) {
        this.patient = patient;
    }
    
    public List<DocumentClientDto> getDocuments() {
        return documents;
    }
    
    public void setDocuments(List<DocumentClientDto> documents) {
        this.documents = documents;
    }
    
    public String getVisualControlURL() {
        return visualControl;
    }
    
    public void setVisualControlURL(String visualControlURL) {
        this.visualControl = visualControlURL;
    }
    
    public String getSessionID() {
        return sessionID;
    }
    
    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
    
}
