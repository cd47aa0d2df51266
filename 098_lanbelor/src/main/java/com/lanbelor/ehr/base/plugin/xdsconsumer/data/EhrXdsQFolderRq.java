/*
 * Query request carrying XdsQArgsFolder arguments for a pid list, with a typed setter and a
 * casting getter over the parent's argument slot. Printing is left to the parent.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

public class EhrXdsQFolderRq extends EhrXdsQArgsReq {
	private static final long serialVersionUID = -887738988206107389L;
	
	public EhrXdsQFolderRq(){}
	
	public EhrXdsQFolderRq(ArrayList<EhrPIDClientDto> pids, XdsQArgsFolder queryArguments){
		 super(pids, queryArguments);	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	public void setXdsQArgsFolder(XdsQArgsFolder xdsQArgsGetAll) {
        setQueryArguments(xdsQArgsGetAll);
    }
    
	public XdsQArgsFolder getXdsQArgsFolder() {
		// Returns null when no arguments were set.
		return (XdsQArgsFolder) getQueryArguments();
	}
	
}
