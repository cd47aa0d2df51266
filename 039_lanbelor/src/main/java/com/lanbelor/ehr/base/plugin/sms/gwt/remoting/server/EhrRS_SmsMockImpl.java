/*
 * Mock server side of EhrRS_Sms that extends the plain GWT RemoteServiceServlet directly and
 * declares no methods.
 */
package com.lanbelor.ehr.base.plugin.sms.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.sms.gwt.remoting.client.EhrRS_Sms;

public class EhrRS_SmsMockImpl extends RemoteServiceServlet implements EhrRS_Sms {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 5078236814346567931L;
	
	
}
