/*
 * Query request bound to XdsQArgsDocumentReturnAll arguments and built from a pid list. The typed
 * setter stores into the parent's generic slot and the getter casts back.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

public class EhrXdsQDocumentReturnAllRq extends EhrXdsQArgsReq {
    private static final long serialVersionUID = -613555633438874422L;

    public EhrXdsQDocumentReturnAllRq(){} 

    public EhrXdsQDocumentReturnAllRq(ArrayList<EhrPIDClientDto> pids,XdsQArgsDocumentReturnAll queryArguments){
        super(pids, queryArguments);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setXdsQArgsDocument(XdsQArgsDocumentReturnAll queryArguments) {
        setQueryArguments(queryArguments);
    }

    public XdsQArgsDocumentReturnAll getXdsQArgsDocument() {
        // A null slot returns null, and a different XdsQArgs subtype makes the cast throw
        // ClassCastException.
        return (XdsQArgsDocumentReturnAll)getQueryArguments();
    }
}
