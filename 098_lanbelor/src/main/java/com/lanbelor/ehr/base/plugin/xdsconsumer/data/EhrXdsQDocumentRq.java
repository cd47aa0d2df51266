/*
 * Query request whose constructors accept only XdsQArgsDocument, built with no patient, a patient
 * or a pid list and passed to the parent unchanged. Its accessors wrap the parent's generic
 * argument slot, and toString is the parent's.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class EhrXdsQDocumentRq extends EhrXdsQArgsReq {
  
    private static final long serialVersionUID = -320007920509216598L;

    public EhrXdsQDocumentRq(){} 
    
    public EhrXdsQDocumentRq(XdsQArgsDocument queryArguments){
        super(queryArguments); 
    }
    
    public EhrXdsQDocumentRq(EhrPatientClientDto patient, XdsQArgsDocument queryArguments) {
        super(patient, queryArguments);
    } 

    public EhrXdsQDocumentRq(ArrayList<EhrPIDClientDto> pids,XdsQArgsDocument queryArguments){
        super(pids, queryArguments);
    }

    public void setXdsQArgsDocument(XdsQArgsDocument queryArguments) {
        setQueryArguments(queryArguments);
    }
    
    public XdsQArgsDocument getXdsQArgsDocument() {
        // Casts the stored arguments back, which fails with ClassCastException if
        // setQueryArguments was given another subtype.
        return (XdsQArgsDocument)getQueryArguments();
    }
    
    @Override
    public String toString() {

        return super.toString(); 
    }
}
