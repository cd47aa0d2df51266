/*
 * Typed view of the submit plugin. The GWT servlet looks the plugin up by name and casts it to
 * this interface, and NonKisSubmitEBP implements it by delegating to its handler's submit
 * executor.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access to NonKisSubmitHandler functions
 */
public interface NonKisSubmitEBPAccess extends EhrBasePluginAccess
{
	public XdsSrcSubmitRsp submit( XdsSrcSubmitReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t ) 
	throws EhrException;
}
