/*
 * Forwards a patient identifier query to the PIX consumer plugin of the caller's EHR session and
 * returns its answer.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pix;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;

/**
 * The PIX service: a patient's identifiers in the other domains, through the session's PIX consumer plugin (123).
 */
public class EhrRS_PixImpl extends SpiritRemoteServiceServlet implements EhrRS_Pix {

	private static final long serialVersionUID = 1L;

	@Override
	public EhrPatIdRsp queryPatientIds(EhrPatIdReq rq) throws EhrException {
		// Unlike the plugin calls of the neighbouring services, only the request is passed: no
		// connection context and no trailing null.
		return ((PixConsumerEBPAccess) getEhrSession().getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).queryPatientIds(rq);
	}
}
