/*
 * Query request whose arguments are an XdsQArgsDocHistory, stored in the parent's generic slot and
 * read back with a cast. Its toString adds nothing to the parent's.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

public class EhrXdsQDocHistoryRq extends EhrXdsQArgsReq {

	private static final long serialVersionUID = -2919403571424642202L;

	public EhrXdsQDocHistoryRq() { }
	
	public EhrXdsQDocHistoryRq(ArrayList<EhrPIDClientDto> pids, XdsQArgsDocHistory queryArguments){
		 super(pids, queryArguments);
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	public void setXdsQArgsDocHistory(XdsQArgsDocHistory xdsQArgsGetAll) {
        setQueryArguments(xdsQArgsGetAll);
    }
    
	public XdsQArgsDocHistory getXdsQArgsDocHistory() {
		// Throws ClassCastException if another XdsQArgs subtype was stored through
		// setQueryArguments.
		return (XdsQArgsDocHistory) getQueryArguments();
	}

}
