/*
 * Query request carrying XdsQArgsGetAll arguments for a list of patient identifiers. Typed
 * accessors wrap the parent's generic slot, and toString is inherited unchanged.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

public class EhrXdsQGetAllRq extends EhrXdsQArgsReq {
  
    private static final long serialVersionUID = -5147028548845323889L;
    
    public EhrXdsQGetAllRq() {}
    
    public EhrXdsQGetAllRq(ArrayList<EhrPIDClientDto> pids, XdsQArgsGetAll queryArguments) {
        super(pids, queryArguments);
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
    
    public void setXdsQArgsGetAll(XdsQArgsGetAll xdsQArgsGetAll) {
        setQueryArguments(xdsQArgsGetAll);
    }
    
    public XdsQArgsGetAll getXdsQArgsGetAll() {
        // A null slot stays null, and any other stored subtype causes a ClassCastException.
        return (XdsQArgsGetAll) getQueryArguments();
    }
    
}
