package com.lanbelor.ehr.base.plugin.email.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.email.gwt.remoting.client.EhrRS_Email;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;

/**
 * Email implementation of the synchron remote service<br>
 */
public class EhrRS_EmailImpl extends SpiritRemoteServiceServlet implements EhrRS_Email {
	/**
	 * generated
	 */
	private static final long serialVersionUID = 5641294983594809610L;
}
