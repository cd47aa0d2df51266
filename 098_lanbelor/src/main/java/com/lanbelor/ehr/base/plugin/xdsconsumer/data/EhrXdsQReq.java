/*
 * Base query request holding a patient, that patient's identifier list and a timezone string. The
 * identifier list is what getRequestData exposes and what toString prints; the patient object
 * itself is not printed.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class EhrXdsQReq extends EhrRequestBase {
      
    private static final long      serialVersionUID = 5852950779320921982L;
    
    protected EhrPatientClientDto patient           = null;
    protected ArrayList<EhrPIDClientDto> patientPids  = null;
    protected String               timezone         = null;

    public EhrXdsQReq() {}
    
    public EhrXdsQReq(EhrPatientClientDto patient) {
        this.patient = patient;
        // The null check lets a null patient leave both fields null instead of throwing. Otherwise
        // the list returned by getPid is stored as the request data.
        if ( patient != null) {
            patientPids = patient.getPid();
        }
    }
    
    public EhrXdsQReq(ArrayList<EhrPIDClientDto> patientPids) {
        // This constructor leaves patient null, so getPatient returns null even when identifiers
        // were given.
        this.patientPids = patientPids;
    }
    
    public void setTimeZone(String timezone) {
        this.timezone = timezone;
    }
    
    public String getTimeZone() {
        return timezone;
    }

    @Override
    public String toString()
    {
        // Append the base request data
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append(patientPids + "\n");
        sb.append("\n");
        sb.append("TimeZone= " + timezone);
        sb.append("\n");
        sb.append("\n");
        
        return sb.toString();
    }
    
    public EhrPatientClientDto getPatient() {
        return patient;
    }
   
    public void setRequestData(ArrayList<EhrPIDClientDto> patientPids) {
        this.patientPids = patientPids;
    }
    
    public ArrayList<EhrPIDClientDto> getRequestData() {
        return patientPids;
    }

}
