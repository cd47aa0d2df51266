package com.lanbelor.ehr.base.plugin.email.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.email.gwt.remoting.client.EhrRS_Email;

/**
 * Email mock implementation of the synchron remote service<br>
 * 
 */
public class EhrRS_EmailMockImpl extends RemoteServiceServlet implements EhrRS_Email {

	/**
	 * generated
	 */
	private static final long serialVersionUID = 5078236814346567931L;
}
