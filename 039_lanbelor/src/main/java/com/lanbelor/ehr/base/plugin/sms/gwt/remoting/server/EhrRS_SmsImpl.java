/*
 * Server side of EhrRS_Sms built on the project's SpiritRemoteServiceServlet; it adds no methods,
 * since the interface declares none.
 */
package com.lanbelor.ehr.base.plugin.sms.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.sms.gwt.remoting.client.EhrRS_Sms;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;

public class EhrRS_SmsImpl extends SpiritRemoteServiceServlet implements EhrRS_Sms {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 5641294983594809610L;

	
}
