/*
 * Query request for XdsQArgsDocumentByUid arguments. It keeps the parent's three constructors,
 * which take no patient, a patient, or a pid list, and adds typed accessors over the parent's
 * argument slot.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class EhrXdsQDocumentByUidReq extends EhrXdsQArgsReq{

	private static final long serialVersionUID = -8178847238741986327L;
	
	
	public EhrXdsQDocumentByUidReq(){} 
	
	/**
	 * Accepts any XdsQArgs, so the typed getter works only if the value passed is an
	 * XdsQArgsDocumentByUid.
	 */
	public EhrXdsQDocumentByUidReq(XdsQArgs queryArguments){
		super(queryArguments); 
	}
	
	public EhrXdsQDocumentByUidReq(EhrPatientClientDto patient, XdsQArgs queryArguments) {
		super(patient, queryArguments);
	} 

	public EhrXdsQDocumentByUidReq(ArrayList<EhrPIDClientDto> pids,XdsQArgs queryArguments){
		super(pids, queryArguments);
	}
	
	public void setXdsQArgsDocumentByUid(XdsQArgsDocumentByUid queryArguments) {
            setQueryArguments(queryArguments);
        }
    
	public XdsQArgsDocumentByUid getXdsQArgsDocumentByUid() {
		return (XdsQArgsDocumentByUid) getQueryArguments();
	}
	
	@Override
	public String toString() {

		return super.toString(); 
	}
}
