/*
 * Routes three remote calls from the web client to two plugins held by the caller's EHR session.
 * Signing goes to the XDS source plugin, and both signature checks go to the XDS consumer plugin.
 * Every method looks the plugin up by its registered name on each call, casts it to the access
 * interface and hands the request on with a fresh plugin connection context and null as the last
 * argument. The plugin's response, or its EhrException, goes back to the client unchanged.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsg;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The digital signature service: a document signed through the session's XDS source plugin (016, its signature
 * handler), its signatures verified through the XDS consumer plugin (098, its verification handler).
 */
public class EhrRS_DsgImpl extends SpiritRemoteServiceServlet implements EhrRS_Dsg {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by both verification methods; a plugin registered under that name with another type
	 * fails the cast with ClassCastException.
	 */
	private XdsConsumerEBPAccess consumer() throws EhrException {
		return (XdsConsumerEBPAccess) getEhrSession().getPluginAccess(XdsConsumerEBPCreator.PLUGIN_NAME);
	}

	@Override
	public XdsSrcSubmitRsp sign(XdsSrcSignRq rq) throws EhrException {
		// The source plugin is fetched inline, since only this method uses it.
		return ((XdsSourceEBPAccess) getEhrSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME)).sign(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq rq) throws EhrException {
		return consumer().verifySignatureIntegrity(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq rq) throws EhrException {
		return consumer().verifySignatureUnmodified(rq, createEhrBasePluginConnectionContext(), null);
	}
}
