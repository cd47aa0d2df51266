/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;

/**
 * A configured transaction of a SOAP service (a child element of the service with its handlers).
 */
public class SusiSoapTransaction extends SusiTransactionImpl implements com.lanbelor.susi.core.SusiFilterObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The susi configuration (the root of the configuration) the transaction belongs to.
	 */
	public SusiCfgImpl susiCfg() {
		COB c = this;
		while (c != null && !(c instanceof SusiCfgImpl)) c = c.getParent();
		return (SusiCfgImpl) c;
	}
}
