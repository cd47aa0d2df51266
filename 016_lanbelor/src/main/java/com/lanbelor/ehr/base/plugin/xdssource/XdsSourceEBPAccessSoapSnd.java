/*
 * Declares the plugin access contract for sending a prepared XDS source SOAP request, with one
 * method per target, processSoapToReg and processSoapToRep; each takes the request, a connection
 * context and the STLSoap log, and returns the wrapped reply or throws EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSoapRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSoapRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface XdsSourceEBPAccessSoapSnd extends EhrBasePluginAccess
{
  public XdsSrcSoapRsp processSoapToReg(XdsSrcSoapRq rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
  public XdsSrcSoapRsp processSoapToRep(XdsSrcSoapRq rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
