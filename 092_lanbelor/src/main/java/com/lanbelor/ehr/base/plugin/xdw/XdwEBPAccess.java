package com.lanbelor.ehr.base.plugin.xdw;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The XDW plugin: the workflow definitions of the code system XDW, a patient's workflow documents (IHE XDW)
 * retrieved through the XDS consumer plugin and submitted (or replaced) through the XDS source plugin.
 */
public interface XdwEBPAccess extends EhrBasePluginAccess
{
	XdwQRsp queryWorkflowDefinition(XdwQRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	XdwRetrieveRsp retrieveWorkflowDocument(XdwRetrieveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	XdwSubmitRsp submitWorkflowDocument(XdwSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
