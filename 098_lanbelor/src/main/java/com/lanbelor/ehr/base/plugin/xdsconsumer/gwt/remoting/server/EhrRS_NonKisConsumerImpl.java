/*
 * Server side of the GWT query service. Each call fetches the plugin access registered under
 * PLUGIN_NAME from the caller's session and forwards the request with a newly created connection
 * context.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdsconsumer.NonKisConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.NonKisConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_NonKisConsumer;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_NonKisConsumerImpl extends SpiritRemoteServiceServlet implements EhrRS_NonKisConsumer {

	private static final long serialVersionUID = 7650900428274707235L;

	private NonKisConsumerEBPAccess getNonKisConsumerPluginAccess() throws EhrException {
		return (NonKisConsumerEBPAccess) getEhrSession().getPluginAccess(NonKisConsumerEBPCreator.PLUGIN_NAME);
	}

	@Override
	public EhrXdsQRsp queryDocument(EhrXdsQArgsReq request) throws EhrException {
		// Passes null as the log, so calls from this servlet give the handler no transaction log
		// object.
		return getNonKisConsumerPluginAccess().queryDocument(request, createEhrBasePluginConnectionContext(), null);
	}
}
