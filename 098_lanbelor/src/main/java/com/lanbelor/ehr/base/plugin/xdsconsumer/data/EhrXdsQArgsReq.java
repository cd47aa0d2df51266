/*
 * Query request that adds an XdsQArgs object and an xdsConsumer string to the patient identifiers
 * held by EhrXdsQReq. Its constructors take no patient, a patient, or an explicit pid list, the
 * last optionally with a purpose of transaction. The typed subclasses store their own argument
 * types in this one slot and cast them back out.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;

public class EhrXdsQArgsReq extends EhrXdsQReq {
  
    private static final long serialVersionUID = -6745466950802113032L;

    private XdsQArgs _queryArguments                                = null;
    private String xdsConsumer                                      = null;
    
    
    public EhrXdsQArgsReq() {}
    
    public EhrXdsQArgsReq(XdsQArgs queryArguments) {
        super();
        setQueryArguments(queryArguments);
    }
    
    public EhrXdsQArgsReq(EhrPatientClientDto patient, XdsQArgs queryArguments) {
        super(patient);
        _queryArguments = queryArguments;
    }
    
    public EhrXdsQArgsReq(ArrayList<EhrPIDClientDto> pids, XdsQArgs queryArguments) {
        super(pids);
        _queryArguments = queryArguments;
    }
    
    public EhrXdsQArgsReq(ArrayList<EhrPIDClientDto> pids, XdsQArgs queryArguments, PurposeOfTransaction poT) {
        super(pids);
        setPurposeOfTransaction(poT);
        _queryArguments = queryArguments;
    }
    
    /**
     * Marked transient for both Jakarta and javax XML binding, so neither binding marshals the
     * query arguments through this getter.
     */
    @XmlTransient
    @javax.xml.bind.annotation.XmlTransient
    public XdsQArgs getQueryArguments() {
        return _queryArguments;
    }
    
    public void setQueryArguments(XdsQArgs queryArguments) {
        _queryArguments = queryArguments;
    }

    public void setXdsConsumer(String xdsConsumer) {
        this.xdsConsumer = xdsConsumer;
    }

    public String getXdsConsumer() {
        return xdsConsumer;
    }

    @Override
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();
        
        // Append the base request data
        sb.append(super.toString());
        
        sb.append("-- Query Arguments --\n");
        // Appends the query arguments' own text after the parent's output, or "no queryArgs set"
        // when they are null. The consumer line appears only when a consumer has been set.
        sb.append((_queryArguments != null) ? _queryArguments.toString() : "no queryArgs set\n");
        if ( getXdsConsumer() != null) {
            sb.append("XdsConsumer " + getXdsConsumer()+ "\n");
        }
        sb.append("\n");

        return sb.toString();
    }
}
